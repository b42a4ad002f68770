/*
 * Handles the result of one event upload batch. onSuccess, which is logged as success, clears the
 * manager's pushing flag, deletes the uploaded ids from the local store and resets the timer's
 * failure count. If the batch was full, it also starts another push at once. onError only clears
 * the flag and increments the failure count, so the events stay stored for a later attempt.
 */
package io.carty.bidad.sdk;

import android.util.Log;
import android.util.Pair;

public final class EventUploadCallback extends HttpCallback {
    public final EventUploader pusher;
    public final EventPushCallback pushTask;
    public final Pair eventPair;
    public final int uploadCount;
    public final int uploadLimit;

    /**
     * uploadCount is the number of event payloads sent in this batch, and uploadLimit is the batch
     * size EventUploader requested.
     */
    public EventUploadCallback(EventUploader uploader, EventPushCallback task, Pair pair, int currentUploadCount, int eventLimit) {
        this.pusher = uploader;
        this.pushTask = task;
        this.eventPair = pair;
        this.uploadCount = currentUploadCount;
        this.uploadLimit = eventLimit;
    }

    @Override
    public final void onSuccess(int responseCode, String response) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEventPushWorker", "push event success");
        }
        this.pushTask.manager.pushing.set(false);
        String[] uploadedIds = (String[]) this.eventPair.first;
        // Remove the events that were just uploaded from the local store
        if (SdkStore.dataStore != null && uploadedIds != null && uploadedIds.length != 0) {
            StoreManager store = SdkStore.dataStore;
            // Creates the EventDao on the shared store's database the first time a delete needs
            // it.
            if (store.eventDao == null) {
                store.eventDao = new EventDao(store.database);
            }
            store.eventDao.deleteByIds(uploadedIds);
        }
        EventUploadTimer timer = EventUploadTimer.getInstance();
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEventTimer", "resetUploadEventFailedCount");
        }
        timer.uploadFailedCount = 0;
        // A full batch means more events may remain. With limit 100, sending 100 triggers another
        // push at once, while sending 37 leaves the rest to the timer.
        if (this.uploadCount >= this.uploadLimit) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTEventPushWorker", "currentUploadCount >= limit continue pushEvent");
            }
            EventManager.getInstance().pushEvents();
        }
    }

    @Override
    public final void onError(int responseCode, String response) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEventPushWorker", "push event failed");
        }
        this.pushTask.manager.pushing.set(false);
        EventUploadTimer.getInstance().uploadFailedCount++;
    }
}
