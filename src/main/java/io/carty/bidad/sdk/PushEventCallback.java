/*
 * Handles the outcome of uploading one batch of stored events. On success it clears the pusher's
 * busy flag and deletes the uploaded ids from storage. It also resets the scheduler's failure
 * counter and, once the upload count reaches the limit, requests another flush. On failure it only
 * clears the flag and raises the counter, so the events stay stored.
 */
package io.carty.bidad.sdk;

import android.util.Log;
import android.util.Pair;

public final class PushEventCallback extends HttpCallback {
    public final ResetFlagCallback resetCallback;
    /**
     * Parallel id and data arrays as built by getPendingEvents; only the ids are used here, to
     * delete the sent records.
     */
    public final Pair<String[], String[]> pendingEvents;
    public final int uploadCount;
    public final int limit;
    public final EventPushWorker uploader;

    public PushEventCallback(EventPushWorker uploader, ResetFlagCallback resetCallback,
                             Pair<String[], String[]> pendingEvents,
                             int uploadCount, int limit) {
        this.uploader = uploader;
        this.resetCallback = resetCallback;
        this.pendingEvents = pendingEvents;
        this.uploadCount = uploadCount;
        this.limit = limit;
    }

    @Override
    public final void onSuccess(int code, String msg) {
        if (CartyLogger.isLogEnabled()) Log.d("CTEventPushWorker", "push event success");
        // The flag is cleared before the possible flushEvents call below, because otherwise its
        // compareAndSet would fail and the follow-up push would not start.
        resetCallback.pusher.pushing.set(false);
        String[] ids = pendingEvents.first;
        if (EventStoreHelper.storage != null && ids != null && ids.length != 0) {
            StoreManager storage = EventStoreHelper.storage;
            // The event DAO is created lazily on first use
            if (storage.eventDao == null) {
                storage.eventDao = new EventDao(storage.context);
            }
            storage.eventDao.deleteEvents(ids);
        }
        EventScheduler scheduler = EventScheduler.getInstance();
        if (CartyLogger.isLogEnabled()) Log.d("CTEventTimer", "resetUploadEventFailedCount");
        scheduler.uploadEventFailedCount = 0;
        // With a limit of 50, a count of 50 calls flushEvents again, while a count of 30 ends the
        // chain.
        if (uploadCount >= limit) {
            if (CartyLogger.isLogEnabled())
                Log.i("CTEventPushWorker", "currentUploadCount >= limit continue pushEvent");
            EventPusher.getInstance().flushEvents();
        }
    }

    @Override
    public final void onError(int code, String msg) {
        if (CartyLogger.isLogEnabled()) Log.d("CTEventPushWorker", "push event failed");
        resetCallback.pusher.pushing.set(false);
        EventScheduler.getInstance().uploadEventFailedCount++;
    }
}
