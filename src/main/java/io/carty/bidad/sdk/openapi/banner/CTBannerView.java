/*
 * Banner view that hands loading, listener setup, teardown and client-side bidding results to a
 * BannerAd built around this view in the constructor. A winning bid goes to the ad the BannerAd
 * has cached, while a losing bid goes to the BannerAd itself.
 */
package io.carty.bidad.sdk.openapi.banner;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import io.carty.bidad.sdk.BannerAd;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTBidding;

import java.util.Map;

public class CTBannerView extends FrameLayout implements ICTBidding {

    public final BannerAd bannerAd;

    public CTBannerView(@NonNull Context context, CTAdRequest adRequest) {
        super(context);
        this.bannerAd = new BannerAd(this, adRequest);
    }

    public void loadAd() {
        if (bannerAd != null) {
            bannerAd.loadAsync();
        }
    }

    public void setBannerAdListener(CTBannerAdListener bannerAdListener) {
        if (bannerAd != null) {
            bannerAd.setBannerAdListener(bannerAdListener);
        }
    }

    public void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onC2SBiddingSuccess(String winner_nurl, Map<String, Object> extras) {
        // A success that arrives before any ad has been cached is dropped, so nothing is forwarded
        // until a load has produced one.
        if (bannerAd != null && bannerAd.cachedAd != null) {
            bannerAd.cachedAd.onC2SBiddingSuccess(winner_nurl, extras);
        }
    }

    @Override
    public void onC2SBiddingFailed(String lurl, Map<String, Object> extras) {
        if (bannerAd != null) {
            bannerAd.onC2SBiddingFailed(lurl, extras);
        }
    }
}
