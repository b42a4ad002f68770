/*
 * Handles the result of sending an error tracking URL. It only logs whether the send succeeded
 * (onSuccess) or failed (onError), together with the URL. Unlike the impression and click
 * callbacks, it keeps no counter and saves no event.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public final class ErrorTrackingCallback extends HttpCallback {
    public final String url;

    public ErrorTrackingCallback(String url) {
        this.url = url;
    }

    @Override
    public final void onSuccess(int code, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("sendErrorNotification onSuccess url:");
        sb.append(this.url);
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb.toString());
        }
    }

    @Override
    public final void onError(int code, String message) {
        // The code and message are ignored; only the URL is logged.
        StringBuilder sb = new StringBuilder();
        sb.append("sendErrorNotification onFailed url:");
        sb.append(this.url);
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb.toString());
        }
    }
}
