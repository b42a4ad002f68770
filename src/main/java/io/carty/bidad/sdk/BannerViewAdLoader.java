/*
 * Loads a banner into the given CTBannerView: after an optional creative check, doLoad builds a
 * BannerImpl around the view, initialises it and reports the resulting banner as loaded.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.banner.CTBannerView;
import io.carty.bidad.sdk.openapi.interfaces.ICTBanner;

public final class BannerViewAdLoader
        extends AbstractAdLoader {
    public final CTBannerView bannerView;

    public BannerViewAdLoader(CTBannerView view, CTAdRequest adRequest) {
        super(adRequest);
        this.bannerView = view;
    }

    @Override
    public final int getAdType() {
        return 40;
    }

    @Override
    public final String getAdLogPrefix() {
        return "ctBanner";
    }

    @Override
    public final void doLoad() {
        boolean isDspVastAd;
        CTAdConfInfo adConf = this.adConf;
        // A missing config counts as type 0, so only a config with DSP ad type 10 triggers the
        // creative check below.
        isDspVastAd = (adConf == null ? 0 : adConf.getDspAdType()) == 10;
        if (isDspVastAd) {
            // For that type the load fails with 20007 unless a resource exists with either
            // non-empty ad data or an image URL.
            if (this.resource == null || (this.resource.adData == null || TextUtils.isEmpty(this.resource.adData.getMediaFileUrl())) && TextUtils.isEmpty(this.resource.imageUrl)) {
                this.reportError(new CTAdError(20007, "native vast and image is null"));
                return;
            }
        }
        this.adImpl = new BannerImpl(this.bannerView, this, this.requestId, this.adRequest);
        ((BannerImpl) this.adImpl).prepare();
        this.onAdLoaded((ICTBanner) ((BannerImpl) this.adImpl).parent);
    }
}
