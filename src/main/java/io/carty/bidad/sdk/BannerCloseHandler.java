/*
 * Handles a banner close: the base close handling runs first, then the banner's listener, if any,
 * gets onClosed with the ad's baseAd.
 */
package io.carty.bidad.sdk;

public final class BannerCloseHandler
        extends AdCallbackDispatcher {
    public final BannerImpl adView;

    public BannerCloseHandler(BannerImpl adView) {
        super();
        this.adView = adView;
    }

    @Override
    public final void notifyAdClosed() {
        super.notifyAdClosed();

        // The listener is read at close time, so one replaced through setBannerAdListener after
        // load is the one called.
        if (adView.bannerAdListener != null) {
            adView.bannerAdListener.onClosed(adView.baseAd);
        }
    }
}
