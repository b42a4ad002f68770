/*
 * Holds the process-wide StoreManager and Gson that saving and uploading events share, and reads
 * pending events back out as one batch.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;

import java.util.ArrayList;

public abstract class EventStoreHelper {
    public static volatile StoreManager storage;
    public static Gson gson;

    public static void init(Context context) {
        if (storage == null) {
            synchronized (EventStoreHelper.class) {
                if (storage == null) {
                    storage = StoreManager.getInstance(context);
                }
                // This runs for every thread that enters the lock, including one that waited while
                // another set storage, so gson can be replaced.
                gson = new Gson();
            }
        }
    }

    public static Pair<String[], String[]> getPendingEvents(int limit) {
        if (storage == null) {
            return null;
        }
        StoreManager store = storage;
        // The event DAO is created lazily on first use
        if (store.eventDao == null) {
            store.eventDao = new EventDao(store.context);
        }
        ArrayList<EventRecord> events = store.eventDao.queryEvents(limit);
        // Null is returned both before init and when nothing is stored, so callers treat null as
        // nothing to upload.
        if (events.isEmpty()) {
            return null;
        }
        final int count = events.size();
        String[] ids = new String[count];
        String[] data = new String[count];
        Pair<String[], String[]> batch = new Pair<>(ids, data);
        // The two arrays are parallel: ids[i] and data[i] come from the same record, so 3 records
        // give two arrays of length 3.
        for (int i = 0; i < count; i++) {
            EventRecord event = events.get(i);
            ids[i] = event.uuid;
            data[i] = event.data;
        }
        return batch;
    }
}
