/*
 * Handles the result of a loss notification request. Both outcomes log when debug logging is on,
 * update the tracker's counters and call dispatch.
 */
package io.carty.bidad.sdk;

import android.util.Log;

/**
 * Logs the outcome of a loss notification request and updates the
 * tracker's counters.
 */
public final class LossNotificationCallback extends HttpCallback {
    public final String winUrl;
    public final BatchResultCounter tracker;

    public LossNotificationCallback(String winUrl, BatchResultCounter tracker) {
        this.winUrl = winUrl;
        this.tracker = tracker;
    }

    @Override
    public final void onSuccess(int responseCode, String message) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", "sendLossNotification onSuccess url:" + winUrl);
        }
        // Success increments successCount as well as finishedCount, while failure increments only
        // finishedCount. Both updates and the checkCompleted call happen under the tracker's lock, so
        // checkCompleted sees them together.
        synchronized (tracker) {
            tracker.successCount++;
            tracker.finishedCount++;
            tracker.checkCompleted();
        }
    }

    @Override
    public final void onError(int errorCode, String message) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", "sendLossNotification onFailed url:" + winUrl);
        }
        synchronized (tracker) {
            tracker.finishedCount++;
            tracker.checkCompleted();
        }
    }
}
