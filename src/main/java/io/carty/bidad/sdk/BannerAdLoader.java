/*
 * Turns a loaded ad configuration into a shown banner and starts it unless the loader was
 * destroyed meanwhile. When the configuration enables refresh, load success and failure are
 * forwarded to the attached CTBanner, and that banner is handed to the BannerImpl.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.banner.CTBanner;
import io.carty.bidad.sdk.openapi.interfaces.ICTBanner;

/**
 * Banner ad loader extending BaseAdLoader.
 * Orchestrates the pipeline: validation -> BannerImpl creation ->
 * onAdLoaded callback -> banner refresh setup.
 */
public final class BannerAdLoader extends BaseAdLoader {

    public final FrameLayout container;
    public CTBanner banner;
    public boolean destroyed = false;
    public boolean bannerShown = false;

    public BannerAdLoader(FrameLayout container, CTAdRequest request) {
        super(request);
        this.container = container;
    }

    @Override
    public final void startLoad() {
        // Banner ads: native ad without valid creative -> fail
        CTAdConfInfo adConfInfo = this.adConfInfo;
        int dspAdType = adConfInfo == null ? 0 : adConfInfo.getDspAdType();
        // Fails with 20007 only for dspAdType 10 when the native ad is missing or has neither a
        // video path nor an image URL; for example an empty video path with an empty imageUrl
        // fails, while a non-empty imageUrl alone passes.
        if (dspAdType == 10 && (this.nativeAd == null
                || (this.nativeAd.adData == null || TextUtils.isEmpty(this.nativeAd.adData.getVideoPath()))
                && TextUtils.isEmpty(this.nativeAd.imageUrl))) {
            onLoadError(new CTAdError(20007, "native vast and image is null"));
            return;
        }

        // Create BannerImpl
        this.adImpl = new BannerImpl(this.container, this, this.adContext, this.request);
        onAdLoaded((ICTBanner) this.adImpl.adInstance);
        this.bannerShown = true;

        // Banner refresh setup
        CTAdConfInfo refreshConf = this.adConfInfo;
        // Refresh is on only when the configuration exists and getIsRefresh returns 1; a null
        // configuration means no refresh.
        boolean isRefresh = refreshConf != null && refreshConf.getIsRefresh() == 1;
        if (!isRefresh) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTBannerAdLoader", "callbackLoaded not support banner refresh");
            }
        } else if (this.banner != null) {
            this.banner.refreshLoadSuccess();
        }

        CTAdConfInfo refreshConf2 = this.adConfInfo;
        boolean isRefresh2 = refreshConf2 != null && refreshConf2.getIsRefresh() == 1;
        // The CTBanner is given to the BannerImpl only in refresh mode, and banner may still be
        // null at this point.
        if (isRefresh2) {
            ((BannerImpl) this.adImpl).banner = this.banner;
        }

        // Skips starting when destroyed was set before loading finished.
        if (!this.destroyed && this.adImpl != null) {
            ((BannerImpl) this.adImpl).start();
        }
    }

    @Override
    public final void onAdLoadFailed(CTAdError error) {
        // Runs the base failure handling first, then notifies the refresh banner.
        super.onAdLoadFailed(error);

        // Banner refresh failure
        CTAdConfInfo refreshConf = this.adConfInfo;
        boolean isRefresh = refreshConf != null && refreshConf.getIsRefresh() == 1;
        if (!isRefresh) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTBannerAdLoader", "callbackLoadFailed not support banner refresh");
            }
        } else if (this.banner != null) {
            this.banner.refreshLoadFailed();
        }
    }

    @Override
    public final String getAdType() {
        return "ctBanner";
    }
}
