/*
 * Wraps the BaseAdManager held in the public ad field and forwards loading, readiness and C2S
 * bidding results to it, doing nothing while ad is null.
 */
package io.carty.bidad.sdk.openapi;

import io.carty.bidad.sdk.BaseAdManager;

import java.util.Map;

public abstract class CTAd<T extends BaseAdManager> {

    public T ad;

    /**
     * 加载广告
     */
    public void loadAd () {
        if (ad != null) {
            ad.loadAsync();
        }
    }

    /**
     * 广告是否已经加载好
     */
    public boolean isReady () {
        return ad != null && ad.isReady ();
    }

    /**
     * C2S Bidding 成功回调
     */
    public void onC2SBiddingSuccess (String info, Map<String, Object> extras) {
        // A win is reported to the manager's cachedAd, so it is dropped when nothing is cached
        // yet; a loss goes to the manager itself.
        if (ad != null && ad.cachedAd != null) {
            ad.cachedAd.onC2SBiddingSuccess (info, extras);
        }
    }

    public void onC2SBiddingFailed (String info, Map<String, Object> extras) {
        if (ad != null) {
            ad.onC2SBiddingFailed (info, extras);
        }
    }

}
