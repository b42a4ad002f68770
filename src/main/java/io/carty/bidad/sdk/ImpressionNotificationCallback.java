/*
 * Handles the outcome of one impression notification request: both outcomes update the shared
 * SequencedNotifier's counters and let it check readiness, and a failure is also reported through
 * AdCallback as event 440 carrying the response code, message and ad URL.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

public final class ImpressionNotificationCallback extends ResultCallback2 {
    public final AdCallback reporter;
    public final String adUrl;
    public final String url;
    public final SequencedNotifier tracker;

    /**
     * str is the tracked url used in the logs; str2 is the adUrl placed in failure reports.
     */
    public ImpressionNotificationCallback(String str, SequencedNotifier sequencedNotifier, AdCallback adCallback, String str2) {
        this.url = str;
        this.tracker = sequencedNotifier;
        this.reporter = adCallback;
        this.adUrl = str2;
    }

    @Override
    public final void onSuccess(int i, String str) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", "sendImpressionNotification onSuccess url:" + this.url);
        }
        SequencedNotifier sequencedNotifier = this.tracker;
        synchronized (sequencedNotifier) {
            // Success bumps both counters and failure only completedCount, so pendingCount counts
            // successes and completedCount all finished requests; holding the lock keeps both
            // consistent with the readiness check.
            sequencedNotifier.pendingCount++;
            sequencedNotifier.completedCount++;
            sequencedNotifier.notifyIfReady();
        }
    }

    @Override
    public final void onFailure(int i, String str) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTUrlTracking", "sendImpressionNotification onFailed url:" + this.url);
        }
        SequencedNotifier sequencedNotifier = this.tracker;
        synchronized (sequencedNotifier) {
            sequencedNotifier.completedCount++;
            sequencedNotifier.notifyIfReady();
        }
        AdCallback adCallback = this.reporter;
        if (adCallback != null) {
            // For example, code 500 with msg "error" gives "code:500 msg:error url:" followed by
            // adUrl.
            String message = "code:" + i + " msg:" + str + " url:" + this.adUrl;
            ReportEvent event = adCallback.createEvent(440);
            if (!TextUtils.isEmpty(message)) {
                event.setEmsg(message);
            }
            AdCallback.report(event, adCallback.adInfo);
        }
    }
}
