/*
 * Public native ad object that the app holds. BaseAdManager runs the load, with NativeAdTask as
 * the requester. A preloaded NativeAdImpl from PreloadManager is offered first, if one matches.
 * Rendering and interaction calls go to the loaded cachedAd, and each one is a no-op or returns
 * null until an ad exists.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTNative;
import io.carty.bidad.sdk.openapi.nativead.CTNativeAdListener;
import io.carty.bidad.sdk.openapi.nativead.CTNativeLoadListener;

import java.util.List;

public final class NativeAd extends BaseAdManager implements ICTNative {

    public NativeAd(CTAdRequest request, CTNativeLoadListener listener) {
        super(request);
        this.loadCallback = listener;
    }

    @Override
    public final String getLogTag() {
        return "ctNative";
    }

    @Override
    public final MarkerInterface createLoader() {
        return new NativeAdTask(this.request);
    }

    @Override
    public final BaseAdImpl getCachedAd() {
        // The preload lookup uses the placement id, bid floor, class and log tag. A hit gets this
        // manager's request applied before it is returned.
        NativeAdImpl nativeAdImpl = (NativeAdImpl) PreloadManager.getInstance().getPreloadAd(this.placementId, this.bidFloor, NativeAdImpl.class, "ctNative");
        if (nativeAdImpl != null) {
            nativeAdImpl.applyRequest(this.request);
        }
        return nativeAdImpl;
    }

    @Override
    public final View getMediaView(Context context) {
        // Returns null while no ad is loaded, so callers must check the view.
        return this.cachedAd != null ? ((NativeAdImpl) this.cachedAd).getMediaView(context) : null;
    }

    @Override
    public final void destroy() {
        if (this.cachedAd != null) {
            ((NativeAdImpl) this.cachedAd).destroy();
        }
    }

    @Override
    public final void registerViewForInteraction(ViewGroup viewGroup, List list, CTNativeAdListener listener) {
        if (this.cachedAd != null) {
            ((NativeAdImpl) this.cachedAd).registerViewForInteraction(viewGroup, list, listener);
        }
    }

    @Override
    public final View getNativeAdView(Context context, CTNativeAdListener listener) {
        return this.cachedAd != null ? ((NativeAdImpl) this.cachedAd).getNativeAdView(context, listener) : null;
    }
}
