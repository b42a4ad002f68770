/*
 * Interstitial ad wrapper that builds an InterstitialAdImpl from the request. It passes listener
 * setup and showing to that object through the ad field inherited from CTAd.
 */
package io.carty.bidad.sdk.openapi.interstitial;

import android.app.Activity;

import io.carty.bidad.sdk.InterstitialAdImpl;
import io.carty.bidad.sdk.openapi.CTAd;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTInterstitial;

public class CTInterstitial extends CTAd<InterstitialAdImpl> implements ICTInterstitial {

    public CTInterstitial(CTAdRequest adRequest) {
        ad = new InterstitialAdImpl(adRequest);
    }

    /**
     * 设置广告监听回调
     */
    @Override
    public void setInterstitialAdListener(CTInterstitialAdListener interstitialAdListener) {
        // If the inherited ad is null, the listener is dropped without any error.
        if (ad != null) {
            ad.setInterstitialAdListener(interstitialAdListener);
        }
    }

    /**
     * 展示广告
     */
    @Override
    public void showAd(Activity activity) {
        if (ad != null) {
            ad.showAd(activity);
        }
    }

}
