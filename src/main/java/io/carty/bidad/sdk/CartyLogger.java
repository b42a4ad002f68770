/*
 * Logging gate for the SDK: most output appears only in test mode or when the "CartySDK" tag is
 * loggable.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

public abstract class CartyLogger {

    public static void verbose(String message) {
        final String TAG = "CartySDK";
        if (isLogEnabled())
            Log.v(TAG, message);
    }

    public static void info(String message) {
        final String TAG = "CartySDK";
        if (isLogEnabled())
            Log.i(TAG, message);
    }

    public static void debug(String message) {
        final String TAG = "CartySDK";
        if (isLogEnabled())
            Log.d(TAG, message);
    }

    /**
     * Logcat truncates long entries, so the message is split into 4000-character chunks, each with
     * a range header. For example, 9000 characters print as 0-4000, 4000-8000 and 8000-9000. This
     * method checks only whether the tag is loggable, not test mode.
     */
    public static void logLong(String tag, String msg) {
        if (LogUtil.isLoggable("CartySDK") && !TextUtils.isEmpty(msg)) {
            int maxLogSize = 4000;
            for (int i = 0; i < msg.length(); i += maxLogSize) {
                int end = Math.min(i + maxLogSize, msg.length());
                String chunk = msg.substring(i, end);
                Log.d(tag, "[" + i + "-" + end + " | " + msg.length() + "]\n" + chunk);
            }
        }
    }

    /**
     * The tag line is always logged at info level; the combined line appears only when logging is
     * enabled.
     */
    public static void log(String tag, String msg) {
        Log.i("CartySDK", tag);
        debug(tag + " " + msg);
    }

    public static boolean isLogEnabled() {
        return DeviceInfo.getInstance().isTestMode || LogUtil.isLoggable("CartySDK");
    }
}
