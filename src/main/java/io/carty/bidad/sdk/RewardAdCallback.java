/*
 * Forwards close and reward events from the base dispatcher to the owning reward ad's listener,
 * passing the ad's baseAd. The parent handling always runs first. The listener is read at call
 * time, so it may be set or cleared after construction.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.internal.network.api.bean.CTOpportunityInfo;
import io.carty.bidad.sdk.openapi.reward.CTRewardAdListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class RewardAdCallback extends AdCallbackDispatcher {

    public final RewardAdImpl owner;

    public RewardAdCallback(RewardAdImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void notifyAdClosed() {
        super.notifyAdClosed();
        RewardAdImpl ad = this.owner;
        CTRewardAdListener listener = ad.rewardAdListener;
        if (listener != null) {
            listener.onClosed(ad.baseAd);
        }
    }

    @Override
    public final void notifyReward(HashMap data) {
        super.notifyReward(data);
        RewardAdImpl ad = this.owner;
        CTRewardAdListener listener = ad.rewardAdListener;
        if (listener != null) {
            listener.onRewarded(ad.baseAd, data);
        }
        // With the reward callback enabled in adconf, the reward is also posted to the server, with
        // the opportunity taken from the request's extra params under the bean's key names.
        if (ad.adConf != null && ad.adConf.getRewardedCallbackEnable() == 1) {
            CTOpportunityInfo opportunity = new CTOpportunityInfo();
            Map<String, Serializable> extra = ad.request == null ? null : ad.request.getExtraParams();
            if (extra != null) {
                opportunity.setTransId(extra.get("trans_id") == null ? null : String.valueOf(extra.get("trans_id")));
                opportunity.setExternalExtra(extra.get("external_extra") == null ? null : String.valueOf(extra.get("external_extra")));
            }
            new RewardRequester().requestReward(ad.request, ad.bidResponse == null ? null : ad.bidResponse.getContext(), opportunity);
        }
    }
}
