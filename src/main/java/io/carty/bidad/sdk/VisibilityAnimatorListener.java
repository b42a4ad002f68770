/*
 * Makes the target visible when an animation ends and ignores the other events. Android also calls
 * onAnimationEnd after a cancel, so a cancelled animation still leaves the view shown. The target
 * must be a View, or the cast throws.
 */
package io.carty.bidad.sdk;

import android.animation.Animator;
import android.view.View;

public final class VisibilityAnimatorListener implements Animator.AnimatorListener {
    public final BaseAdWebView target;

    public VisibilityAnimatorListener(BaseAdWebView target) {
        this.target = target;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        ((View) this.target).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
