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
public final class LossNotificationCallback extends AdErrorCallback {
    public final String winUrl;
    public final VersionedCallback tracker;

    public LossNotificationCallback(String winUrl, VersionedCallback tracker) {
        this.winUrl = winUrl;
        this.tracker = tracker;
    }

    @Override
    public final void onWarning(int warningCode, String message) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", "sendLossNotification onSuccess url:" + winUrl);
        }
        // Success increments pendingCount as well as completedCount, while failure increments only
        // completedCount. Both updates and the dispatch call happen under the tracker's lock, so
        // dispatch sees them together.
        synchronized (tracker) {
            tracker.pendingCount++;
            tracker.completedCount++;
            tracker.dispatch();
        }
    }

    @Override
    public final void onError(int errorCode, String message) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", "sendLossNotification onFailed url:" + winUrl);
        }
        synchronized (tracker) {
            tracker.completedCount++;
            tracker.dispatch();
        }
    }
}
