/*
 * Forwards close and reward events from the base dispatcher to the owning reward ad's listener,
 * passing the ad's baseAd. The parent handling always runs first. The listener is read at call
 * time, so it may be set or cleared after construction.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.reward.CTRewardAdListener;

import java.util.HashMap;

public final class RewardAdCallback extends AdCallbackDispatcher {

    public final RewardAd2 owner;

    public RewardAdCallback(RewardAd2 owner) {
        this.owner = owner;
    }

    @Override
    public final void notifyAdClosed() {
        super.notifyAdClosed();
        RewardAd2 ad = this.owner;
        CTRewardAdListener listener = ad.rewardAdListener;
        if (listener != null) {
            listener.onClosed(ad.baseAd);
        }
    }

    @Override
    public final void notifyReward(HashMap data) {
        super.notifyReward(data);
        RewardAd2 ad = this.owner;
        CTRewardAdListener listener = ad.rewardAdListener;
        if (listener != null) {
            listener.onRewarded(ad.baseAd, data);
        }
    }
}
