/*
 * Listener for one rewarded-ad preload attempt. It clears the owner's rewardPreloading flag on
 * either outcome, caches a loaded RewardAdImpl under unitId, and after a failure posts preloadReward
 * with retryCount + 1 to the ThreadManager handler after 15 seconds.
 */
package io.carty.bidad.sdk;

import android.util.Log;

import io.carty.bidad.sdk.openapi.CTAdError;

public final class RewardPreloadCallback implements AdLoadCallback {

    public final PreloadManager owner;
    public final int retryCount;
    public final String unitId;

    public RewardPreloadCallback(PreloadManager owner, String unitId, int retryCount) {
        this.owner = owner;
        this.unitId = unitId;
        this.retryCount = retryCount;
    }

    @Override
    public void onLoadFailed(CTAdError error) {
        // preload failed
        owner.rewardPreloading.set(false);
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTPreloadManager", "preloadReward failed "
                    + (error == null ? "" : error.toString()));
        }

        // build retryPreload runnable
        // retry delay 15s (15*1000ms)
        final int retryCount = this.retryCount;
        // The lambda reads these captured locals, so the retry uses this attempt's count plus one;
        // for example, a failed attempt 2 schedules attempt 3.
        final String unitId = this.unitId;

        Runnable runnable = () -> owner.preloadReward(retryCount + 1, unitId);
        // Nothing here bounds the retries; every failure schedules another attempt.
        ThreadManager.getInstance().handler.postDelayed(runnable, 15 * 1000L);
    }

    @Override
    public void onLoaded(BaseAdImpl ad) {
        // preload success
        final RewardAdImpl rewardAd = (RewardAdImpl) ad;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTPreloadManager", "preloadReward success");
        }
        // Cleared before caching. A non-RewardAdImpl result would already have thrown at the cast
        // above, leaving the flag set.
        owner.rewardPreloading.set(false);
        owner.putCachedAd(rewardAd, unitId);
    }
}
