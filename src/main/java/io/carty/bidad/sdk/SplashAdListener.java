/*
 * Reacts to the splash page's callbacks. onLoaded finishes the splash once it is ready, onClicked
 * sets the clicked flag, and onJump treats its argument as a jump URL to replay through the splash ad.
 */
package io.carty.bidad.sdk;

import android.util.Log;

/**
 * Page callbacks for the interstitial splash: remembers clicks and
 * opens jump URLs through the splash ad.
 */
public final class SplashAdListener implements WebPageListener {
    public final InterstitialSplashFactory splash;
    public boolean clicked;

    public SplashAdListener(InterstitialSplashFactory splash) {
        this.splash = splash;
        this.clicked = false;
    }

    @Override
    public final void onLoaded() {
        if (splash.ready) {
            splash.finish();
        }
    }

    @Override
    public final void onClicked() {
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTInterstitialSplashFactory", "onClicked");
        }
        clicked = true;
    }

    @Override
    public final void onJump(String url) {
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTInterstitialSplashFactory", "onJump :" + url);
        }
        if (url.startsWith("data:text") || splash.webView == null) {
            return;
        }
        int state = splash.splashAd.canJump();
        // A pending click is consumed once: the URL is replayed whatever the jump state, and no
        // auto-click is reported. Otherwise the URL is replayed only in state 0, and the
        // auto-click report carries the state; for example, state 0 plays and reports 0, while any
        // other state only reports.
        if (clicked) {
            clicked = false;
            splash.splashAd.onClick();
            splash.splashAd.handleClick(url, splash.webView);
            return;
        }
        if (state == 0) {
            splash.splashAd.onClick();
            splash.splashAd.handleClick(url, splash.webView);
        }
        if (splash.eventTracker != null) {
            splash.eventTracker.reportAutoClick(state);
        }
    }
}
