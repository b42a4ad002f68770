/*
 * Splash ad wrapper that creates a SplashAd from the request and passes listener setup and showing
 * on an Activity to it through the ad field inherited from CTAd.
 */
package io.carty.bidad.sdk.openapi.splash;

import android.app.Activity;

import io.carty.bidad.sdk.SplashAd;
import io.carty.bidad.sdk.openapi.CTAd;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTSplash;

public class CTSplash extends CTAd<SplashAd> implements ICTSplash {

    public CTSplash(CTAdRequest adRequest) {
        ad = new SplashAd(adRequest);
    }

    /**
     * 设置广告监听回调
     */
    @Override
    public void setSplashAdListener(CTSplashAdListener splashAdListener) {
        if (ad != null) {
            ad.setSplashAdListener(splashAdListener);
        }
    }

    /**
     * 展示广告
     */
    @Override
    public void showAd(Activity activity) {
        // With a null ad the show request does nothing, and no callback is fired from here.
        if (ad != null) {
            ad.showAd(activity);
        }
    }

}
