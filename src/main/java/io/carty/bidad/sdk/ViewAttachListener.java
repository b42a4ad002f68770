/*
 * Waits until a view is attached to a window, then asks the splash ad to show in the stored
 * container. Detaching has no effect.
 */
package io.carty.bidad.sdk;

import android.view.View;
import android.view.ViewGroup;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final SplashAdImpl ad;
    public final ViewGroup container;

    public ViewAttachListener(SplashAdImpl ad, ViewGroup container) {
        this.ad = ad;
        this.container = container;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        ad.tryShow(container);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
