/*
 * Ties a native ad to the activity that is on top when the ad's media view is attached. On attach
 * it reads the current activity from ActivityLifecycleMonitor, stores a soft reference and the
 * class name on the ad, and adds the ad to the monitor's listeners. Detaching does nothing.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.lang.ref.SoftReference;

public final class ActivityAttachListener implements View.OnAttachStateChangeListener {

    public final BaseAdImpl ad;

    public ActivityAttachListener(BaseAdImpl ad) {
        this.ad = ad;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // The ad is handled through its CacheableResource type, which holds the activity fields
        // set below.
        CacheableResource adImpl = ad;
        SoftReference currentActivity = ActivityLifecycleMonitor.getInstance().currentActivity;
        Activity activity;
        if (currentActivity != null) {
            activity = (Activity) currentActivity.get();
            Log.i("ActivityLifecycleMonitor", "getTopStackActivity mCurrentActivity:" + activity);
        } else {
            activity = null;
        }
        // Without a live current activity the ad is neither updated nor registered.
        if (activity != null) {
            adImpl.reference = new SoftReference<>(activity);
            adImpl.activityClassName = activity.getClass().getName();
            ActivityLifecycleMonitor monitor = ActivityLifecycleMonitor.getInstance();
            Log.i("ActivityLifecycleMonitor", "register listener:" + adImpl);
            // Runs on every attach, so a view attached more than once registers the ad again.
            monitor.listeners.add(adImpl);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {

    }
}
