/*
 * Keeps a single process-wide monitor of Activity lifecycle and foreground state. getInstance
 * creates it lazily and register attaches its callbacks to the Application. The listener set, the
 * soft Activity reference and the background flag are its shared state. Callbacks reach them
 * through the ActivityLifecycleTracker built with this instance.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActivityLifecycleMonitor {

    public static volatile ActivityLifecycleMonitor instance;
    /**
     * Backed by a ConcurrentHashMap, so listeners can be added or removed from any thread while
     * callbacks iterate.
     */
    public final Set listeners = Collections.newSetFromMap(new ConcurrentHashMap());
    public SoftReference currentActivity = null;
    public Boolean appToBackground = null;
    public final ActivityLifecycleTracker lifecycleCallback = new ActivityLifecycleTracker(this);
    /** The started activities, in start order; empty once the app went to the background. */
    public static final ArrayList<Activity> activityStack = new ArrayList<>();

    /**
     * Double-checked locking. The volatile field makes sure other threads never see a half-built
     * instance.
     */
    public static ActivityLifecycleMonitor getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleMonitor.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Counts the process as foreground only when its importance is IMPORTANCE_FOREGROUND (100) or
     * IMPORTANCE_VISIBLE (200). If getMyMemoryState throws, the default importance of the fresh
     * object is tested instead.
     */
    public static boolean isAppForeground() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        try {
            ActivityManager.getMyMemoryState(processInfo);
        } catch (Throwable te) {
        }
        return processInfo.importance == 100 || processInfo.importance == 200;
    }

    /**
     * A null context is a no-op. The callbacks go on the application context, so they outlive any
     * single Activity, and any failure is only logged.
     */
    /**
     * True only after the last started activity stopped and none started again.
     */
    public final boolean isAppToBackground() {
        return Boolean.TRUE.equals(appToBackground);
    }

    public final void register(Context context) {
        try {
            if (context == null) {
                return;
            }
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this.lifecycleCallback);
            Log.i("ActivityLifecycleMonitor", "init");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i("ActivityLifecycleMonitor", "init error");
        }
    }
}
