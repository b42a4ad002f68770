/*
 * Ends a splash ad. It cancels the countdown, reports the close with zero coordinates, notifies
 * the close dispatcher and finishes the splash activity. Each step is skipped when its object is
 * null.
 */
package io.carty.bidad.sdk;

import android.content.Context;

public final class SplashCountdownLayout extends CountdownLayout {
    public final SplashAdImpl ad;

    public SplashCountdownLayout(SplashAdImpl ad, Context context, AdCallbackDispatcher adCallback, SplashAdImpl splashAd) {
        super(context, adCallback, splashAd);
        this.ad = ad;
    }

    @Override
    public void finishAd() {
        if (countdownTask != null) {
            // Removing the countdown first keeps it from running on after the ad has closed.
            ThreadManager.getInstance().mainHandler.removeCallbacks(countdownTask);
        }
        if (ad.eventTracker != null) {
            ad.eventTracker.reportCloseAd(0.0F, 0.0F);
        }
        if (ad.listenerHolder != null) {
            ad.listenerHolder.notifyAdClosed();
        }
        if (ad.splashActivity != null) {
            ad.splashActivity.finish();
        }
    }

}
