/*
 * Receives the result of sending one click tracking URL, logs it, and counts it on a
 * BatchResultCounter that other callbacks may share. A success (onSuccess) raises successCount and
 * finishedCount. A failure (onError) raises only finishedCount, and when a reporter is present it
 * saves event 550 describing the failure.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

public final class ClickTrackingCallback extends HttpCallback {
    public final String url;
    public final BatchResultCounter counter;
    public final AdEventTracker reporter;

    public ClickTrackingCallback(String url, BatchResultCounter counter, AdEventTracker eventTracker) {
        this.url = url;
        this.counter = counter;
        this.reporter = eventTracker;
    }

    @Override
    public final void onSuccess(int code, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("sendClickNotification onSuccess url:");
        sb.append(this.url);
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb.toString());
        }
        // Both counts and the completion check change under the counter's monitor, so concurrent
        // callbacks for the same batch see consistent totals.
        BatchResultCounter counter = this.counter;
        synchronized (counter) {
            counter.successCount++;
            counter.finishedCount++;
            counter.checkCompleted();
        }
    }

    @Override
    public final void onError(int code, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("sendClickNotification onFailed url:");
        sb.append(this.url);
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb.toString());
        }
        BatchResultCounter counter = this.counter;
        synchronized (counter) {
            counter.finishedCount++;
            counter.checkCompleted();
        }
        // The failure is counted before it is reported. For example, code 500 with msg "err"
        // becomes emsg "code:500 msg:err url:" followed by the URL, saved under the reporter's
        // adType.
        AdEventTracker eventTracker = this.reporter;
        if (eventTracker != null) {
            StringBuilder emsg = new StringBuilder();
            emsg.append("code:");
            emsg.append(code);
            emsg.append(" msg:");
            emsg.append(message);
            emsg.append(" url:");
            emsg.append(this.url);
            EventReport event = eventTracker.createEvent(550);
            if (!TextUtils.isEmpty(emsg)) {
                event.setEmsg(emsg.toString());
            }
            AdEventTracker.saveEvent(event, eventTracker.adType);
        }
    }

}
