/*
 * Holds the process-wide StoreManager and Gson instance and reads cached event records back as
 * two parallel arrays of ids and contents. init must run before loadCachedPairs, which returns
 * null until it has.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;

import java.util.ArrayList;

public abstract class SdkStore {
    public static volatile StoreManager dataStore;
    public static Gson gson;

    /**
     * Double-checked locking ensures only one StoreManager is created, while gson is created by
     * any call that enters the synchronized block.
     */
    public static void init(Context context) {
        if (dataStore == null) {
            synchronized (SdkStore.class) {
                if (dataStore == null) {
                    dataStore = StoreManager.getInstance(context);
                }
                gson = new Gson();
            }
        }
    }

    /**
     * Returns null when the store is not initialised or the query finds nothing. Otherwise ids[i]
     * and bodies[i] come from the same record, and limit is passed straight to queryList.
     */
    public static Pair<String[], String[]> loadCachedPairs(int limit) {
        if (dataStore == null) {
            return null;
        }

        StoreManager db = dataStore;
        // The EventDao is created lazily on first use and cached on the database object for later
        // calls.
        if (db.eventDao == null) {
            db.eventDao = new EventDao(db.database);
        }
        ArrayList list = db.eventDao.queryList(limit);
        if (list.isEmpty()) {
            return null;
        }
        int size = list.size();
        String[] ids = new String[size];
        String[] bodies = new String[size];
        for(int i = 0; i < size; i++) {
            EventRecord r = (EventRecord) list.get(i);
            ids[i] = r.eventId;
            bodies[i] = r.content;
        }
        return Pair.create(ids, bodies);
    }
}
