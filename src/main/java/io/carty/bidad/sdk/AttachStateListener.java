/*
 * Keeps the banner's attached flag in step with its view's window attachment and notifies the
 * banner on each attach.
 */
package io.carty.bidad.sdk;

import android.view.View;

public final class AttachStateListener
        implements View.OnAttachStateChangeListener {
    public final BannerAd owner;

    public AttachStateListener(BannerAd owner) {
        this.owner = owner;
    }

    public final void onViewAttachedToWindow(View v) {
        this.owner.attached = true;
        this.owner.onViewAttached("onViewAttachedToWindow");
    }

    public final void onViewDetachedFromWindow(View v) {
        this.owner.attached = false;
    }
}
