/*
 * Receives the result of sending one impression tracking URL, logs it, and records it on a
 * BatchResultCounter counter that several such callbacks may share. onSuccess is the success path
 * and raises both successCount and finishedCount. onError raises only finishedCount and, when a
 * reporter is set, saves event 440 with the code, message and URL.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

public final class ImpressionTrackingCallback extends HttpCallback {
    public final String url;
    public final BatchResultCounter counter;
    public final AdEventTracker reporter;

    public ImpressionTrackingCallback(String url, BatchResultCounter counter, AdEventTracker eventTracker) {
        this.url = url;
        this.counter = counter;
        this.reporter = eventTracker;
    }

    @Override
    public final void onSuccess(int code, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("sendImpressionNotification onSuccess url:");
        sb.append(this.url);
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb.toString());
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
    public final void onError(int code, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("sendImpressionNotification onFailed url:");
        sb.append(this.url);
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", sb.toString());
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
            StringBuilder emsg = new StringBuilder();
            emsg.append("code:");
            emsg.append(code);
            emsg.append(" msg:");
            emsg.append(message);
            emsg.append(" url:");
            emsg.append(this.url);
            EventReport event = eventTracker.createEvent(440);
            if (!TextUtils.isEmpty(emsg)) {
                event.setEmsg(emsg.toString());
            }
            AdEventTracker.saveEvent(event, eventTracker.adType);
        }
    }

}
