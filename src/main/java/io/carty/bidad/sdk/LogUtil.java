/*
 * Checks whether a tag is loggable at VERBOSE, and treats any failure of the platform check as not
 * loggable.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public abstract class LogUtil {

    public static boolean isLoggable(String tag) {
        try {
            return Log.isLoggable(tag, Log.VERBOSE);
        } catch (Throwable throwable) {
            return false;
        }
    }
}
