/*
 * Manages one splash ad. getCachedAd takes a preloaded SplashAdImpl matching the placement and bid
 * floor, and createLoader builds a SplashAdLoader. The listener is pushed to the loaded impl both
 * when it is set and just before the load is announced. showAd either delegates to the impl or
 * reports error 30001.
 */
package io.carty.bidad.sdk;

import android.app.Activity;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTSplash;
import io.carty.bidad.sdk.openapi.splash.CTSplashAdListener;

public final class SplashAd
        extends BaseAdManager
        implements ICTSplash {
    public CTSplashAdListener splashListener;

    public SplashAd(CTAdRequest request) {
        super(request);
    }

    @Override
    public final BaseAdImpl getCachedAd() {
        // Null when nothing preloaded matches; the current request is applied only to an ad that
        // was found.
        SplashAdImpl splash = (SplashAdImpl) PreloadManager.getInstance()
                .getPreloadAd(
                        placementId,
                        bidFloor,
                        SplashAdImpl.class,
                        "ctSplash");
        if (splash != null) {
            splash.applyRequest(request);
        }
        return splash;
    }

    @Override
    public final MarkerInterface createLoader() {
        return new SplashAdLoader(request);
    }

    @Override
    public final void notifyLoadedAsync() {
        // 保证回调不丢失
        setSplashAdListener(splashListener);
        // The listener is rebound first, so one set before the load finished still gets the load
        // callback.
        super.notifyLoadedAsync();
    }

    @Override
    public final String getLogTag() {
        return "ctSplashAd";
    }

    @Override
    public final void setSplashAdListener(CTSplashAdListener splashAdListener) {
        this.splashListener = splashAdListener;
        // The same object also serves as the load callback, so one listener covers both loading
        // and showing.
        this.loadCallback = splashAdListener;

        if (this.cachedAd != null) {
            SplashAdImpl adView = (SplashAdImpl) this.cachedAd;
            adView.splashAdListener = splashAdListener;
            adView.setAdListener(splashAdListener);
        }
    }

    @Override
    public final void showAd(Activity actContext) {
        if (cachedAd != null) {
            ((SplashAdImpl) cachedAd).showAd(actContext);
        } else {
            // With no ad and no listener the call does nothing; the failure is reported with an
            // empty CTBaseAd.
            if (splashListener != null) {
                CTBaseAd baseAd = new CTBaseAd();
                splashListener.onShowFailed(baseAd, new CTAdError(30001, "no ad to show"));
            }
        }
    }

}
