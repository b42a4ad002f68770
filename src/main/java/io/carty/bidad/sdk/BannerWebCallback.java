/*
 * Handles a banner web view's events. On load it cancels the pending refresh, and on the first
 * load it starts a measurement session. It also decides whether a blocked navigation counts as a
 * click. onClicked sets clicked, so the next navigation is handled as a click. Otherwise only a
 * click source of 0 triggers the click handling, and the event tracker reports an auto click with
 * the source.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public final class BannerWebCallback implements WebPageListener {
    public final BannerImpl banner;

    public BannerWebCallback(BannerImpl banner) {
        this.banner = banner;
    }

    @Override
    public void onLoaded() {
        // The refresh task is removed on every load, even when the session already exists.
        ThreadManager.getInstance().mainHandler.removeCallbacks(banner.refreshTask);
        // The null check starts the session only once per banner, even if onLoaded fires again.
        if (banner.omidSession == null) {
            banner.omidSession = new OmidSessionWrapper();
            banner.omidSession.verificationScript = banner.bid.getAdm();
            banner.omidSession.webView = banner.webAdView;
            banner.omidSession.createSession(2);
            banner.omidSession.startSession();
            banner.omidSession.notifyLoaded();
            Log.v("CTBannerImpl", "CTBannerImpl start loaded");
        }
        Log.v("CTBannerImpl", "CTBannerImpl WebView onLoaded");
    }

    @Override
    public void onClicked() {
        Log.v("CTBannerImpl", "onClicked");
        banner.clicked = true;
    }

    @Override
    public void onJump(String url) {
        String msg = "onJump :" + url;
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTBannerImpl", msg);
        }

        // Navigations beginning with "data:text" are ignored, with no click and no report.
        if (url.startsWith("data:text")) {
            return;
        }

        int clickSource = banner.canJump();
        boolean programmaticClick = clickSource == 0;
        // The flag is consumed, so only one navigation after onClicked is treated as a click. This
        // path returns before the auto-click report.
        if (banner.clicked) {
            banner.clicked = false;
            banner.onClick();
            banner.handleClick(url, banner.webAdView);
            return;
        }
        if (programmaticClick) {
            banner.onClick();
            banner.handleClick(url, banner.webAdView);
        }

        // Reached for every source that did not take the flag path, including source 0, so a
        // handled programmatic click is reported as well.
        if (banner.eventTracker != null) {
            banner.eventTracker.reportAutoClick(clickSource);
        }
    }
}
