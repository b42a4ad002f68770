/*
 * Receives Android activity lifecycle callbacks and updates the state held by an
 * ActivityLifecycleMonitor: the static activityStack of started activities, the appToBackground
 * flag and a SoftReference to the current activity. Start and resume add an activity to the stack
 * once. Stop removes it, and when the stack empties the app is marked as backgrounded and the
 * current activity is cleared. The next start flips the flag back to false and logs the return to
 * the foreground. Matching listeners are loaded on resume, only logged on pause and destroyed on
 * destroy.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the shared started-activity list and the foreground/background flag. Resume, pause and
 * destroy reach listeners whose activityClassName equals the activity's class name.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Owner of the listener list and the flags; the activity stack itself is static on the monitor
     * class, so every tracker instance shares it.
     */
    public final ActivityLifecycleMonitor monitor;

    public ActivityLifecycleTracker(ActivityLifecycleMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Iterator<? extends CacheableResource> it = this.monitor.listeners.iterator();
        while (it.hasNext()) {
            it.next();
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ArrayList<Activity> activityStack = ActivityLifecycleMonitor.activityStack;
        // The contains check keeps duplicates out, since start and resume both add the same
        // activity.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
        Boolean background = this.monitor.appToBackground;
        // A null flag is treated like false, so only a start that follows a recorded background
        // transition is logged as a return to the foreground.
        if (background != null && background.booleanValue()) {
            this.monitor.appToBackground = Boolean.FALSE;
            Log.i("ActivityLifecycleMonitor", "onAppToForeground");
            Iterator<? extends CacheableResource> it = this.monitor.listeners.iterator();
            while (it.hasNext()) {
                it.next();
            }
        }
        Iterator<? extends CacheableResource> it = this.monitor.listeners.iterator();
        while (it.hasNext()) {
            it.next();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ArrayList<Activity> activityStack = ActivityLifecycleMonitor.activityStack;
        // Also added on resume, so the stack holds the activity even if this tracker never saw its
        // start.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
        Iterator<? extends CacheableResource> it = this.monitor.listeners.iterator();
        while (it.hasNext()) {
            CacheableResource listener = it.next();
            // Matching uses the exact fully qualified class name, so a subclass of the target
            // activity does not match. Null listeners, empty names and a null activity are
            // skipped.
            if (listener != null && !TextUtils.isEmpty(listener.activityClassName) && activity != null && listener.activityClassName.equals(activity.getClass().getName())) {
                listener.load();
            }
        }
        // Held softly so this reference alone does not keep a finished activity alive; readers
        // must handle a cleared reference as well as null.
        this.monitor.currentActivity = new SoftReference<>(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Iterator<? extends CacheableResource> it = this.monitor.listeners.iterator();
        while (it.hasNext()) {
            CacheableResource listener = it.next();
            if (listener != null && !TextUtils.isEmpty(listener.activityClassName) && activity != null && listener.activityClassName.equals(activity.getClass().getName())) {
                // Precondition: any listener whose class name matches an activity must be a
                // BaseAdImpl, or this cast throws ClassCastException.
                BaseAdImpl baseAd = (BaseAdImpl) listener;
                String logTag = "CTBaseAdImpl";
                String msg = StringUtils.joinStrings(new StringBuilder(), baseAd.tag, " pause");
                if (CartyLogger.isLogEnabled()) {
                    Log.i(logTag, msg);
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ArrayList<Activity> activityStack = ActivityLifecycleMonitor.activityStack;
        // remove does nothing for an activity that is not in the list, so an unmatched stop still
        // reaches the empty check below.
        activityStack.remove(activity);
        // With two started activities, stopping one leaves one and the app stays in the
        // foreground; stopping the second empties the list and marks the app as backgrounded.
        if (activityStack.isEmpty()) {
            this.monitor.appToBackground = Boolean.TRUE;
            Log.i("ActivityLifecycleMonitor", "onAppToBackground");
            Iterator<? extends CacheableResource> it = this.monitor.listeners.iterator();
            while (it.hasNext()) {
                it.next();
            }
            // Cleared so nothing points at an activity while the app is in the background.
            this.monitor.currentActivity = null;
        }
        Iterator<? extends CacheableResource> it = this.monitor.listeners.iterator();
        while (it.hasNext()) {
            it.next();
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Iterator<? extends CacheableResource> it = this.monitor.listeners.iterator();
        while (it.hasNext()) {
            it.next();
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Iterator<? extends CacheableResource> it = this.monitor.listeners.iterator();
        while (it.hasNext()) {
            CacheableResource listener = it.next();
            if (listener != null && !TextUtils.isEmpty(listener.activityClassName) && activity != null && listener.activityClassName.equals(activity.getClass().getName())) {
                listener.destroy();
            }
        }
    }
}
