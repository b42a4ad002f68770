/*
 * Runs when a banner's web view load times out. It removes the banner's pending refreshTask from
 * the main handler and reports a "webview load timeout" error with 24 and "900" through the
 * BannerImpl.
 */
package io.carty.bidad.sdk;

public final class WebViewTimeoutTask
        implements Runnable {
    public final BannerImpl adView;

    public WebViewTimeoutTask(BannerImpl adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        ThreadManager.getInstance().mainHandler
                .removeCallbacks(adView.refreshTask);
        adView.reportError(
                "webview load timeout",
                24,
                "900");
    }
}
