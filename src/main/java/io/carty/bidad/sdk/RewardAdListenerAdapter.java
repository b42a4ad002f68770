/*
 * Forwards close and reward events to the public reward listener stored on the owning RewardAd,
 * after the base dispatcher has handled them; with a null listener each call does only the base
 * behaviour.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.reward.CTRewardAdListener;

import java.util.HashMap;

/**
 * 广告事件监听器适配器。
 * <p>
 * 用于将内部广告事件（关闭、奖励）映射为公开的 {@link CTRewardAdListener} 回调。
 * 由 {@link RewardAd} 创建。
 */
public final class RewardAdListenerAdapter extends AdEventDispatcher {

    /**
     * 所属的激励广告对象
     */
    public final RewardAd owner;

    public RewardAdListenerAdapter(RewardAd ad) {
        super();
        owner = ad;
    }

    @Override
    public void notifyAdClosed() {
        super.notifyAdClosed();
        RewardAd ad = owner;
        // The listener is read at each event, so one set after this adapter was created still
        // receives callbacks.
        CTRewardAdListener listener = ad.rewardListener;
        if (listener != null) {
            listener.onClosed(ad.baseAd);
        }
    }

    @Override
    public void notifyReward(HashMap result) {
        super.notifyReward(result);
        RewardAd ad = owner;
        CTRewardAdListener listener = ad.rewardListener;
        if (listener != null) {
            listener.onRewarded(ad.baseAd, result);
        }
    }
}
