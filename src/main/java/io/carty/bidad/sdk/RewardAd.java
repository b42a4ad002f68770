/*
 * Public reward ad that loads through RewardAdLoader and shows through the RewardAdImpl held in
 * cachedAd. The reward listener is stored both as rewardAdListener and as the base loadCallback.
 * It is also pushed onto cachedAd whenever one exists, so callbacks reach it whether it was set
 * before or after loading.
 */
package io.carty.bidad.sdk;

import android.app.Activity;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTReward;
import io.carty.bidad.sdk.openapi.reward.CTRewardAdListener;

public final class RewardAd extends BaseAdManager implements ICTReward {
    public CTRewardAdListener rewardAdListener;

    public RewardAd(CTAdRequest request) {
        super(request);
    }

    @Override
    public final MarkerInterface createLoader() {
        return new RewardAdLoader(request);
    }

    @Override
    public final void notifyLoadedAsync() {
        // Reapplies the listener just before the base notification, so a freshly loaded cachedAd
        // carries it.
        setRewardAdListener(rewardAdListener);
        super.notifyLoadedAsync();
    }

    @Override
    public final void setRewardAdListener(CTRewardAdListener listener) {
        rewardAdListener = listener;
        loadCallback = rewardAdListener;
        if (cachedAd != null) {
            RewardAdImpl rewardAd = (RewardAdImpl) cachedAd;
            rewardAd.rewardAdListener = listener;
            rewardAd.setAdListener(listener);
        }
    }

    @Override
    public final void showAd(Activity activity) {
        // Without a cached ad, a set listener receives onShowFailed with a new empty CTBaseAd and
        // error 30001; with no listener, nothing happens.
        if (cachedAd != null) {
            ((RewardAdImpl) cachedAd).showAd(activity);
        } else if (rewardAdListener != null) {
            rewardAdListener.onShowFailed(new CTBaseAd(), new CTAdError(30001, "no ad to show"));
        }
    }

    @Override
    public final String getLogTag() {
        return "ctReward";
    }

    @Override
    public final BaseAdImpl getCachedAd() {
        // Takes a preloaded RewardAdImpl that matches placementId, bidFloor and the ctReward tag, and
        // applies the current request to it before returning it. Returns null when none is
        // available.
        BaseAdImpl cachedAd = (RewardAdImpl) PreloadManager.getInstance().getPreloadAd(placementId, bidFloor, RewardAdImpl.class, "ctReward");
        if (cachedAd == null) {
            return null;
        }
        cachedAd.applyRequest(request);
        return cachedAd;
    }
}
