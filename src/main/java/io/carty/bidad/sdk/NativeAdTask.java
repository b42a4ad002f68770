/*
 * Loader for native ads that turns a bid resource into a NativeAdImpl. It reports type 10 and the
 * "ctNative" log prefix to AbstractAdLoader. doLoad succeeds only when the resource has a usable
 * media source.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTNative;

public final class NativeAdTask extends AbstractAdLoader {

    public NativeAdTask(CTAdRequest request) {
        super(request);
    }

    @Override
    public final int getAdType() {
        return 10;
    }

    @Override
    public final String getAdLogPrefix() {
        return "ctNative";
    }

    @Override
    public final void doLoad() {
        // The resource needs a VAST ad with a non-empty media URL, or a non-empty image URL.
        // Otherwise the load fails with error 20007.
        if (this.resource != null && ((resource.adData != null && !TextUtils.isEmpty(resource.adData.getVideoUrl())) || !TextUtils.isEmpty(resource.imageUrl))) {
            NativeAdImpl nativeAd = new NativeAdImpl(this, requestId, adRequest);
            // The implementation is stored as adImpl before prepare, and onAdLoaded
            // then reads its parent back from that field. That parent must implement ICTNative, or
            // the cast throws.
            adImpl = nativeAd;
            nativeAd.prepare();
            onAdLoaded((ICTNative) ((NativeAdImpl) adImpl).parent);
            return;
        }
        reportError(new CTAdError(20007, "native vast and image is null"));
    }
}
