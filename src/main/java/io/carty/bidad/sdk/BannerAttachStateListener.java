/*
 * Watches a banner's creative view. On each attach it records the activity on top for the ad's
 * popups, as ActivityAttachListener does for native ads, and asks the banner to show in the view,
 * which starts the impression checks once. Detaching has no effect.
 */
package io.carty.bidad.sdk;

import android.view.View;
import android.view.ViewGroup;

public final class BannerAttachStateListener implements View.OnAttachStateChangeListener {
    public final BannerImpl ad;

    public BannerAttachStateListener(BannerImpl ad) {
        this.ad = ad;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        new ActivityAttachListener(ad).onViewAttachedToWindow(v);
        ad.tryShow((ViewGroup) v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
