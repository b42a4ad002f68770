/*
 * Static helpers that log an HTTP outcome and forward it to an optional HttpCallback. Success
 * is delivered through onSuccess, and a null callback means the outcome is only logged.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public abstract class HttpCallbackDispatcher {
    public static void notifySuccess(int code, String message, HttpCallback callback) {
        CartyLogger.logLong("CTBaseHttpRequest", "callbackSuccess: " + message);
        if (callback != null) {
            callback.onSuccess(code, message);
        }
    }

    public static void notifyError(int code, String message, HttpCallback callback) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTBaseHttpRequest", "callbackError code: " + code + ", msg: " + message);
        }
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}
