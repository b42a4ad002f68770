/*
 * Reward-video ad that takes its listener either directly from the app or, lazily, when the ad is
 * prepared, and reports type code 50.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTReward;
import io.carty.bidad.sdk.openapi.reward.CTRewardAdListener;

public final class RewardAdImpl extends AbstractAd
        implements ICTReward {
    public CTRewardAdListener rewardAdListener;

    public RewardAdImpl(RewardAdLoader loader, String adId, CTAdRequest request) {
        // Passing adType 1 makes AbstractAd.isReady also require the downloaded creative file to
        // exist.
        super(loader, adId, request, 1);
        this.parent = this;
    }

    @Override
    public final void onPrepare() {
        // The callback wrapper is created once; later prepares keep the existing one.
        if (this.listenerHolder == null) {
            this.listenerHolder = new RewardAdCallback(this);
            this.setAdListener(this.rewardAdListener);
        }
    }

    @Override
    public final int getAdType() {
        return 50;
    }

    @Override
    public final void setRewardAdListener(CTRewardAdListener listener) {
        this.rewardAdListener = listener;
        this.setAdListener(listener);
    }
}
