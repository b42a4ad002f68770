/*
 * Handles the result of sending an error tracking URL. It only logs whether the send succeeded
 * (onWarning) or failed (onError), together with the URL. Unlike the impression and click
 * callbacks, it keeps no counter and saves no event.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public final class ErrorTrackingCallback extends AdErrorCallback {
    public final String url;

    public ErrorTrackingCallback(String str) {
        this.url = str;
    }

    @Override
    public final void onWarning(int i, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("sendErrorNotification onSuccess url:");
        sb.append(this.url);
        String sb2 = sb.toString();
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb2);
        }
    }

    @Override
    public final void onError(int i, String str) {
        // The code and message are ignored; only the URL is logged.
        StringBuilder sb = new StringBuilder();
        sb.append("sendErrorNotification onFailed url:");
        sb.append(this.url);
        String sb2 = sb.toString();
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb2);
        }
    }
}
