/*
 * Reacts to the splash player's callbacks. onLoaded finishes the splash once it is ready, onClicked
 * sets the clicked flag, and onJump treats its argument as a jump URL to replay in the player.
 */
package io.carty.bidad.sdk;

import android.util.Log;

/**
 * Player callbacks for the interstitial splash: remembers clicks and
 * opens jump URLs in the splash player.
 */
public final class SplashAdListener implements WebPageListener {
    public final NativeImageHolder splash;
    public boolean clicked;

    public SplashAdListener(NativeImageHolder splash) {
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
        if (url.startsWith("data:text") || splash.target == null) {
            return;
        }
        int state = splash.player.canJump();
        // A pending click is consumed once: the URL is replayed whatever the player state, and no
        // auto-click is reported. Otherwise the URL is replayed only in state 0, and the
        // auto-click report carries the state; for example, state 0 plays and reports 0, while any
        // other state only reports.
        if (clicked) {
            clicked = false;
            splash.player.onClick();
            splash.player.handleClick(url, splash.target);
            return;
        }
        if (state == 0) {
            splash.player.onClick();
            splash.player.handleClick(url, splash.target);
        }
        if (splash.eventTracker != null) {
            splash.eventTracker.reportAutoClick(state);
        }
    }
}
