/*
 * Native ad wrapper over NativeAd. The load listener is fixed at construction, while the media
 * view, the full ad view and click registration each take their own CTNativeAdListener on every
 * call. Each call goes to the ad field from CTAd.
 */
package io.carty.bidad.sdk.openapi.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.carty.bidad.sdk.NativeAd;
import io.carty.bidad.sdk.openapi.CTAd;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTNative;

import java.util.List;

public class CTNative extends CTAd<NativeAd> implements ICTNative {

    public CTNative(CTAdRequest adRequest, CTNativeLoadListener nativeLoadListener) {
        ad = new NativeAd(adRequest, nativeLoadListener);
    }

    @Override
    public View getMediaView(Context context) {
        if (ad != null) {
            return ad.getMediaView(context);
        }
        // With no ad, both view getters return null, so callers must check the result before
        // adding it to a layout.
        return null;
    }

    @Override
    public View getNativeAdView(Context context, CTNativeAdListener nativeAdListener) {
        if (ad != null) {
            return ad.getNativeAdView(context, nativeAdListener);
        }
        return null;
    }

    /**
     * 注册广告的可点击View
     *
     * @param adContainer      承载广告的容器
     * @param clickableViewIds 可交互的view
     */
    @Override
    public void registerViewForInteraction(ViewGroup adContainer, List<View> clickableViewIds, CTNativeAdListener nativeAdListener) {
        if (ad != null) {
            ad.registerViewForInteraction(adContainer, clickableViewIds, nativeAdListener);
        }
    }

    /**
     * 销毁广告
     */
    @Override
    public void destroy() {
        // Destroy is only passed on; the wrapper keeps its reference to the ad afterwards.
        if (ad != null) {
            ad.destroy();
        }
    }

}
