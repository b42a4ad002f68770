/*
 * Owns a dedicated HandlerThread whose Handler runs UploadTimerTask, and computes the delay before
 * each upload. The single instance is created lazily with double-checked locking. The base
 * interval comes from the open response's push time. The public failedCount then stretches that
 * base exponentially until it passes 120 s, at which point the count resets.
 */
package io.carty.bidad.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

public final class EventScheduler {

    /**
     * volatile is what makes the double-checked creation in getInstance publish a fully built
     * instance.
     */
    public static volatile EventScheduler instance;

    public final Handler handler;

    public final UploadTimerTask uploadTask;

    public int failedCount;

    public EventScheduler() {
        this.failedCount = 0;
        this.uploadTask = new UploadTimerTask(this);

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive. The timestamp makes each thread name distinct.
        HandlerThread thread = new HandlerThread("example-event-thread-" + System.currentTimeMillis());
        thread.start();

        this.handler = new Handler(thread.getLooper());
    }

    public static EventScheduler getInstance() {
        if (EventScheduler.instance == null) {
            synchronized (EventScheduler.class) {
                if (EventScheduler.instance == null) {
                    EventScheduler.instance = new EventScheduler();
                }
            }
        }

        return EventScheduler.instance;
    }

    public final long getUploadInterval() {
        int uploadInterval;

        final CTOpenResponse openResponse = OpenManager.getInstance().openResponse;
        if (openResponse == null) {
            uploadInterval = 10000;
        } else {
            // The push time is in seconds, so 30 becomes 30 000 ms. A zero or negative value falls
            // back to 10 000 ms.
            int eventPushTime = (openResponse.getEventPushtime() * 1000);

            if (eventPushTime <= 0) {
                eventPushTime = 10000;
            }

            // Clamped to 5 000–10 000 000 ms. For example, 2 s gives 2 000, which is raised to 5
            // 000.
            uploadInterval = Math.min(Math.max(5000, eventPushTime), 10000000);
        }

        final String message = new StringBuilder("getUploadInterval config uploadInterval:").append(uploadInterval)
                .append(" mUploadEventFailedCount:").append(this.failedCount).toString();
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEventTimer", message);
        }

        // With no failures the clamped base is returned as is.
        if (this.failedCount == 0) {
            return uploadInterval;
        }

        // Doubles the interval for each failed upload; beyond 120 s the failure count is reset
        long interval = uploadInterval;
        // With a 10 000 ms base, failedCount 1 gives 20 000, 2 gives 40 000 and 3 gives 80 000.
        // Count 4 gives 160 000, which is over the limit, so the count resets and 10 000 is
        // returned.
        long backoffInterval = interval * (long) Math.pow(2.0, this.failedCount);
        final String message2 = new StringBuilder("getUploadInterval after fail interval:").append(backoffInterval).toString();
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEventTimer", message2);
        }

        if (backoffInterval > 120000L) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEventTimer", "resetUploadEventFailedCount");
            }

            this.failedCount = 0;
            return interval;
        }

        return backoffInterval;
    }
}
