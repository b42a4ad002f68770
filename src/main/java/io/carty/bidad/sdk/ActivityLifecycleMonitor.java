/*
 * Keeps a single process-wide monitor of Activity lifecycle and foreground state. getInstance
 * creates it lazily and register attaches its callbacks to the Application. The listener set, the
 * soft Activity reference and the foreground flag are its shared state. Callbacks reach them
 * through the ActivityLifecycleCallbacksImpl built with this instance.
 */
package io.carty.bidad.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.ref.SoftReference;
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
    public SoftReference activityRef = null;
    public Boolean foreground = null;
    public final ActivityLifecycleCallbacksImpl lifecycleCallback = new ActivityLifecycleCallbacksImpl(this);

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
