/*
 * Loads the reward ad type. Loading succeeds only when a VAST video file path is already recorded
 * in the VAST config; the request is then wrapped in a RewardAdImpl, prepared, and its rewardAd is
 * reported as loaded within this same call.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTReward;

public final class RewardAdLoader extends AbstractAdLoader {
    public RewardAdLoader(CTAdRequest request) {
        super(request);
    }

    @Override
    public final int getAdType() {
        return 50;
    }

    @Override
    public final String getAdLogPrefix() {
        return "ctReward";
    }

    @Override
    public final void doLoad() {
        // A missing VAST config or an empty video path reports error 20007 instead of loading.
        if (vastConfig != null && !TextUtils.isEmpty(vastConfig.getMediaFileUrl())) {
            adImpl = new RewardAdImpl(this, requestId, adRequest);
            ((RewardAdImpl) adImpl).prepare();
            onAdLoaded((ICTReward) ((RewardAdImpl) adImpl).parent);
        } else {
            reportError(new CTAdError(20007, "vast video is null or download failed"));
        }
    }
}
