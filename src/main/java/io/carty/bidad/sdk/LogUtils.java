/*
 * Asks the platform whether a tag is enabled at VERBOSE level, and treats any exception from that
 * check as not loggable.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public abstract class LogUtils {
    public static boolean isLoggable(String tag) {
        boolean loggable = false;
        try {
            // 确定是否至少有一个消费的日志记录的标签和级别
            // 级别应该是 VERBOSE:2, DEBUG:3, INFO:4...
            loggable = Log.isLoggable(tag, Log.VERBOSE);
        } catch (Throwable t) {
        }
        return loggable;
    }
}
