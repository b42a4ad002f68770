/*
 * Logs whether the win notification request succeeded (onSuccess) or failed (onError), only when
 * debug logging is enabled; neither path changes any state.
 */
package io.carty.bidad.sdk;

import android.util.Log;

/**
 * Logs the outcome of a win notification request.
 */
public final class WinNotificationCallback extends HttpCallback {
    /**
     * The URL is kept only for the log messages.
     */
    public final String winUrl;

    public WinNotificationCallback(String winUrl) {
        this.winUrl = winUrl;
    }

    @Override
    public final void onSuccess(int responseCode, String message) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", "sendWinNotification onSuccess url:" + winUrl);
        }
    }

    @Override
    public final void onError(int errorCode, String message) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", "sendWinNotification onFailed url:" + winUrl);
        }
    }
}
