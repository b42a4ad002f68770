/*
 * Forwards a banner's close event to the banner's listener, if one is set, after the base
 * dispatcher has handled it.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.banner.CTBannerAdListener;

public final class BannerClosedTask extends AdEventDispatcher {
    public final BannerImpl bannerAd;

    public BannerClosedTask(BannerImpl bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public final void notifyAdClosed() {
        // The base handling runs first, then the listener gets the banner's base ad.
        super.notifyAdClosed();
        CTBannerAdListener listener = bannerAd.bannerAdListener;
        if (listener != null) {
            listener.onClosed(bannerAd.baseAd);
        }
    }
}
