/*
 * Saves analytics reports to local storage and starts uploads of the stored events. Both run on
 * one background thread, so saves and flush requests happen in the order they were submitted.
 * Saving goes through the StoreManager held by EventStoreHelper, so events are silently dropped
 * until its init has run. A pushing flag lets only one upload be requested at a time.
 */
package io.carty.bidad.sdk;

import com.google.gson.Gson;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class EventPusher {
    public static volatile EventPusher instance;
    public final AtomicBoolean pushing = new AtomicBoolean(false);
    public final ThreadPoolExecutor executor;

    public static EventPusher getInstance() {
        if (instance == null) {
            synchronized (EventPusher.class) {
                if (instance == null) {
                    instance = new EventPusher();
                }
            }
        }
        return instance;
    }

    public EventPusher() {
        // One thread and an unbounded queue: tasks never run in parallel and are never rejected
        // for capacity.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public final void enqueue(final EventReport report) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveEvent(report);
            }
        });
    }

    public static void saveEvent(EventReport report) {
        if (EventStoreHelper.storage == null) return;
        if (report == null) {
            return;
        }
        EventRecord event = new EventRecord();
        event.eventId = UUID.randomUUID().toString();
        // A JSONObject report is stored as its own toString. Anything else goes through the shared
        // Gson, or becomes empty content if init has not created Gson yet.
        if ((Object) report instanceof JSONObject) {
            event.content = report.toString();
        } else {
            Gson gson = EventStoreHelper.gson;
            if (gson == null) {
                event.content = "";
            } else {
                event.content = gson.toJson(report);
            }
        }
        StoreManager storage = EventStoreHelper.storage;
        // The event DAO is created lazily on first use
        if (storage.eventDao == null) {
            storage.eventDao = new EventDao(storage.context);
        }
        storage.eventDao.insertEvents(new EventRecord[]{event});
    }

    public final void flushEvents() {
        // The check and the set are one atomic step, so two callers cannot both start an upload.
        // The flag stays set until a callback clears it.
        if (pushing.compareAndSet(false, true)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    new EventPushWorker().pushEvents(new ResetFlagCallback(EventPusher.this));
                }
            });
        } else {
            CartyLogger.debug("event is pushing");
        }
    }
}
