/*
 * Receives MRAID page callbacks for a BannerImpl and drives its state. A page load drops the
 * pending refresh task and, on the first load only, builds and starts an OM session for the ad
 * markup. onClosed arms the banner's loaded flag, which the next onUrlClicked consumes to choose
 * between a reported click with a jump and the click-type path.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public final class BannerListener implements MraidListener {
    public final BannerImpl banner;
    public BannerListener(BannerImpl banner) {
        this.banner = banner;
    }

    @Override
    public final void onPageLoaded() {
        // Drops any refreshTask still queued on the main handler before the load is handled.
        ThreadManager.getInstance().mainHandler.removeCallbacks(banner.refreshTask);
        // The null check makes the session setup run once per banner, and later page loads only
        // log. Markup and web view are set before createSession, and the session is started before
        // notifyAdLoaded.
        if (banner.omSession == null) {
            banner.omSession = new OmSessionManager();
            banner.omSession.htmlContent = banner.bid.getAdMarkup();
            banner.omSession.webView = banner.webView;
            banner.omSession.createSession(2);
            banner.omSession.startAdSession();
            banner.omSession.notifyAdLoaded();
            Log.v("CTBannerImpl", "CTBannerImpl start loaded");
        }
        Log.v("CTBannerImpl", "CTBannerImpl WebView onLoaded");
    }

    @Override
    public final void onClosed() {
        Log.v("CTBannerImpl", "onClicked");
        // onUrlClicked reads this flag to treat the next URL as a click: it clears the flag,
        // reports position (0,0), jumps and returns.
        banner.loaded = true;
    }

    @Override
    public final void onUrlClicked(String data) {
        String tag = "CTBannerImpl";
        String message = "onJump :" + data;
        if (CartyLogger.isLogEnabled()) {
            Log.v(tag, message);
        }

        // URLs starting with "data:text" are ignored, with no jump and no reporting.
        if (!data.startsWith("data:text")) {
            int clickType = banner.getClickType();
            if (banner.loaded) {
                banner.loaded = false;
                if (banner.callback != null) {
                    banner.callback.reportClickPosition(0f, 0f);
                }

                banner.prepareJump();
                banner.reportError(data, banner.webView);
                return;
            }

            // When the flag is not set, clickType 0 still jumps, other types do not, and the type
            // is reported either way.
            if (clickType == 0) {
                banner.prepareJump();
                banner.reportError(data, banner.webView);
            }

            if (banner.callback != null) {
                banner.callback.reportClickType(clickType);
            }
        }
    }
}
