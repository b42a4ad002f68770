/*
 * Checks that a fetched splash creative has usable media, reporting error 20007 when it does not,
 * then wraps it in a SplashAdImpl. Native templates (dsp_ad_type 10) need a video URL or an image
 * URL from resource. Other types need a video or end-card URL from vastConfig unless isHtmlAd is
 * set. On success the impl is prepared and its splashAd is passed to onAdLoaded.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTSplash;

public final class SplashAdLoader
        extends AbstractAdLoader {

    public SplashAdLoader(CTAdRequest adRequest) {
        super(adRequest);
    }

    @Override
    public final void doLoad() {
        // By operator precedence this fails when resource is null, or when there is no video and
        // also no image, so an image alone passes.
        if (adConf != null && adConf.getDspAdType() == 10) {
            // 原生模版
            if (resource == null
                    || (resource.adData == null
                    || TextUtils.isEmpty(resource.adData.getVideoUrl()))
                    && TextUtils.isEmpty(resource.imageUrl)) {
                reportError(new CTAdError(20007, "native vast and image is null"));
                return;
            }
        } else if (!isHtmlAd
                && (vastConfig == null
                || (TextUtils.isEmpty(vastConfig.getVideoUrl())
                && TextUtils.isEmpty(AdUtils.getEndCardUrl(vastConfig)))
        )) {
            reportError(new CTAdError(20007, "vast video is null or download failed"));
            return;
        }

        SplashAdImpl splashAdImpl = new SplashAdImpl(this, requestId, adRequest);
        adImpl = splashAdImpl;
        // 预处理广告资源缓存
        splashAdImpl.prepare();
        // prepare runs before onAdLoaded, so the resource caching step happens before the listener
        // hears of the load.
        onAdLoaded((ICTSplash) ((SplashAdImpl) adImpl).parent);
    }

    @Override
    public final String getAdLogPrefix() {
        return "ctSplashAd";
    }

    @Override
    public final int getAdType() {
        return 30;
    }

}
