/*
 * Receives the result of sending one click tracking URL, logs it, and counts it on a
 * BatchResultCounter that other callbacks may share. A success (onWarning) raises successCount and
 * finishedCount. A failure (onError) raises only finishedCount, and when a reporter is present it
 * saves event 550 describing the failure.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

public final class ClickTrackingCallback extends AdErrorCallback {
    public final String url;
    public final BatchResultCounter counter;
    public final AdEventTracker reporter;

    public ClickTrackingCallback(String str, BatchResultCounter counter, AdEventTracker eventTracker) {
        this.url = str;
        this.counter = counter;
        this.reporter = eventTracker;
    }

    @Override
    public final void onWarning(int i, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("sendClickNotification onSuccess url:");
        sb.append(this.url);
        String sb2 = sb.toString();
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb2);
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
    public final void onError(int i, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("sendClickNotification onFailed url:");
        sb.append(this.url);
        String sb2 = sb.toString();
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb2);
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
            StringBuilder sb3 = new StringBuilder();
            sb3.append("code:");
            sb3.append(i);
            sb3.append(" msg:");
            sb3.append(str);
            sb3.append(" url:");
            sb3.append(this.url);
            String sb4 = sb3.toString();
            EventReport createEvent = eventTracker.createEvent(550);
            if (!TextUtils.isEmpty(sb4)) {
                createEvent.setEmsg(sb4);
            }
            AdEventTracker.saveEvent(createEvent, eventTracker.adType);
        }
    }

}
