/*
 * Receives the result of sending one impression tracking URL, logs it, and records it on a
 * BatchResultCounter counter that several such callbacks may share. onWarning is the success path
 * and raises both successCount and finishedCount. onError raises only finishedCount and, when a
 * reporter is set, saves event 440 with the code, message and URL.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

public final class ImpressionTrackingCallback extends AdErrorCallback {
    public final String url;
    public final BatchResultCounter counter;
    public final AdEventTracker reporter;

    public ImpressionTrackingCallback(String str, BatchResultCounter counter, AdEventTracker eventTracker) {
        this.url = str;
        this.counter = counter;
        this.reporter = eventTracker;
    }

    @Override
    public final void onWarning(int i, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("sendImpressionNotification onSuccess url:");
        sb.append(this.url);
        String sb2 = sb.toString();
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb2);
        }
        // The counter updates and checkCompleted run under the counter's own lock, so callbacks
        // for different URLs that finish on separate threads do not lose increments or overlap the
        // completion check.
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
        sb.append("sendImpressionNotification onFailed url:");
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
        // A null reporter skips only the event. For example, code 404 with msg "Not Found" gives
        // the emsg "code:404 msg:Not Found url:" followed by the URL.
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
            EventReport createEvent = eventTracker.createEvent(440);
            if (!TextUtils.isEmpty(sb4)) {
                createEvent.setEmsg(sb4);
            }
            AdEventTracker.saveEvent(createEvent, eventTracker.adType);
        }
    }

}
