/*
 * Listener for one splash preload attempt. On either outcome it clears the owner's
 * splashPreloading flag. A loaded ad is cached under unitId. A failure schedules preloadSplash
 * again with retryCount + 1 on the ThreadManager handler after 15 seconds. This class sets no
 * limit on retries.
 */
package io.carty.bidad.sdk;

import android.util.Log;

import io.carty.bidad.sdk.openapi.CTAdError;

public final class SplashPreloadCallback implements AdLoadCallback {

    public final PreloadManager owner;
    public final int retryCount;
    public final String unitId;

    public SplashPreloadCallback(PreloadManager owner, String unitId, int retryCount) {
        this.owner = owner;
        this.unitId = unitId;
        this.retryCount = retryCount;
    }

    @Override
    public void onLoadFailed(CTAdError error) {
        // preload failed
        owner.splashPreloading.set(false);
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTPreloadManager", "preloadSplash failed " + (error == null ? "" : error.toString()));
        }
        // build retryPreload runnable
        Runnable runnable = () -> {
            // Captures this callback's retryCount, so each scheduled attempt is one higher than
            // the one that failed, for example 0, then 1, then 2.
            owner.preloadSplash(retryCount + 1, unitId);
        };
        // retry delay 15s
        final long delay = 15 * 1000L;
        // delay and retry
        ThreadManager.getInstance()
                .handler.postDelayed(runnable, delay);
    }

    @Override
    public void onLoaded(BaseAdImpl ad) {
        // preload success
        final SplashAdImpl splashAd = (SplashAdImpl) ad;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTPreloadManager", "preloadSplash success");
        }
        // The flag is cleared before the ad is cached, so a new preload can start as soon as this
        // one ends.
        owner.splashPreloading.set(false);
        // The cast above assumes the owner only uses this callback for SplashAdImpl loads; any
        // other ad type throws ClassCastException.
        owner.putCachedAd(splashAd, unitId);
    }
}
