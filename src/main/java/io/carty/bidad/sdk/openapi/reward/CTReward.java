/*
 * Rewarded ad wrapper that creates a RewardAd from the request and passes listener setup and
 * showing to it through the ad field inherited from CTAd.
 */
package io.carty.bidad.sdk.openapi.reward;

import android.app.Activity;

import io.carty.bidad.sdk.RewardAd;
import io.carty.bidad.sdk.openapi.CTAd;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTReward;

public class CTReward extends CTAd<RewardAd> implements ICTReward {

    public CTReward(CTAdRequest adRequest) {
        ad = new RewardAd(adRequest);
    }

    /**
     * 设置广告监听回调
     */
    @Override
    public void setRewardAdListener(CTRewardAdListener rewardAdListener) {
        // If ad is null, the listener is dropped without any error.
        if (ad != null) {
            ad.setRewardAdListener(rewardAdListener);
        }
    }

    /**
     * 展示广告
     */
    @Override
    public void showAd(Activity activity) {
        if (ad != null) {
            ad.showAd(activity);
        }
    }

}
