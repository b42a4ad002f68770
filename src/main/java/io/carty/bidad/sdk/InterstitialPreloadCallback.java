/*
 * Listener for one interstitial preload attempt. It clears the owner's interstitialPreloading flag
 * on either outcome, caches a loaded InterstitialAd under unitId, and after a failure posts a
 * retry of preloadInterstitial with retryCount + 1 to the ThreadManager handler after 15 seconds.
 */
package io.carty.bidad.sdk;

import android.util.Log;

import io.carty.bidad.sdk.openapi.CTAdError;

public final class InterstitialPreloadCallback implements AdLoadCallback {

    public final PreloadManager owner;
    public final int retryCount;
    public final String unitId;

    public InterstitialPreloadCallback(PreloadManager owner, String unitId, int retryCount) {
        this.owner = owner;
        this.unitId = unitId;
        this.retryCount = retryCount;
    }

    @Override
    public void onLoadFailed(CTAdError error) {
        // Cleared first, so the delayed retry is not blocked by this failed attempt.
        owner.interstitialPreloading.set(false);
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTPreloadManager", "preloadInterstitial failed "
                    + (error == null ? "" : error.toString()));
        }
        {
            // build retryPreload runnable
            // retry delay 15s (15x1000ms)
            final int retryCount = this.retryCount;
            // The lambda captures these local copies, which hold the same values as the fields.
            final String unitId = this.unitId;

            Runnable runnable = () -> {owner.preloadInterstitial(retryCount + 1, unitId);};
            ThreadManager threadManager = ThreadManager.getInstance();
            // Each failure posts exactly one retry, and nothing here caps the count, so repeated
            // failures keep retrying every 15 seconds.
            threadManager.handler.postDelayed(runnable,15 * 1000L);
        }
    }

    @Override
    public void onLoaded(BaseAdImpl ad) {
        // preload success
        final InterstitialAd interstitialAd = (InterstitialAd) ad;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTPreloadManager", "preloadInterstitial success");
        }
        // Any ad that is not an InterstitialAd fails the cast above before the flag is cleared.
        owner.interstitialPreloading.set(false);
        owner.putCachedAd(interstitialAd, unitId);
    }
}
