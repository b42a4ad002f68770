/*
 * Static helpers that log an HTTP outcome and forward it to an optional AdErrorCallback. Success
 * is delivered through onWarning, and a null callback means the outcome is only logged.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public abstract class HttpCallbackDispatcher {
    public static void notifySuccess(int code, String message, AdErrorCallback callback) {
        CartyLogger.logLong("CTBaseHttpRequest", "callbackSuccess: " + message);
        if (callback != null) {
            callback.onWarning(code, message);
        }
    }

    public static void notifyError(int code, String message, AdErrorCallback callback) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTBaseHttpRequest", "callbackError code: " + code + ", msg: " + message);
        }
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}
