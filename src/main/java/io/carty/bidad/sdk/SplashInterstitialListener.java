/*
 * Handles MRAID clicks for a splash ImageTarget the same way the banner listener does, but keeps
 * its state in the local clicked flag. Jumps go through splash.banner and reports go to
 * splash.callback. A page load finishes the target only when pageReady is already set.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public final class SplashInterstitialListener implements MraidListener {
    public final ImageTarget splash;
    public boolean clicked;

    public SplashInterstitialListener(ImageTarget interstitialSplash) {
        this.splash = interstitialSplash;
        this.clicked = false;
    }

    @Override
    public final void onPageLoaded() {
        if (splash.pageReady) {
            splash.finish();
        }
    }

    @Override
    public final void onClosed() {
        String tag = "CTInterstitialSplashFactory";
        String message = "onClicked";
        if (CartyLogger.isLogEnabled()) {
            Log.v(tag, message);
        }
        // The next onUrlClicked consumes this flag, so each arming makes one URL count as a
        // reported click at position (0,0).
        clicked = true;
    }

    @Override
    public final void onUrlClicked(String data) {
        String tag = "CTInterstitialSplashFactory";
        String message = "onJump :" + data;
        if (CartyLogger.isLogEnabled()) {
            Log.v(tag, message);
        }

        // URLs starting with "data:text" get no jump and no reporting.
        if (!data.startsWith("data:text")) {
            int clickType = splash.banner.getClickType();
            if (clicked) {
                clicked = false;
                if (splash.callback != null) {
                    splash.callback.reportClickPosition(0f, 0f);
                }

                splash.banner.prepareJump();
                splash.banner.reportError(data, splash.webView);
                return;
            }

            // When the flag is not set, clickType 0 jumps anyway and other types are only
            // reported.
            if (clickType == 0) {
                splash.banner.prepareJump();
                splash.banner.reportError(data, splash.webView);
            }

            if (splash.callback != null) {
                splash.callback.reportClickType(clickType);
            }
        }
    }
}
