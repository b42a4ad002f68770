/*
 * Receives the outcome of one banner reload started by BannerRefreshController.refreshAd and
 * updates that controller's shared state. Both outcomes clear loading so that the next refreshAd
 * can start a load. Success resets failureCount and stores the new ad. Failure posts the
 * controller's refreshRunnable on the main handler after a growing delay, unless the controller is
 * destroyed.
 */
package io.carty.bidad.sdk;

import android.os.Handler;
import android.util.Log;

import io.carty.bidad.sdk.openapi.CTAdError;

public final class BannerRefreshListener implements AdLoadCallback {
    public final BannerRefreshController controller;

    public BannerRefreshListener(BannerRefreshController controller) {
        this.controller = controller;
    }

    @Override
    public final void onLoaded(BaseAdImpl baseAdImpl) {
        // Assumes the load always yields a BannerImpl; any other type throws a ClassCastException.
        BannerImpl impl = (BannerImpl) baseAdImpl;
        controller.loading.set(false);
        controller.failureCount = 0;
        controller.pendingAd = impl;
    }

    @Override
    public final void onLoadFailed(CTAdError error) {
        BannerRefreshController ctl = controller;
        ctl.loading.set(false);
        // The failure is counted even when the controller is destroyed and no retry is scheduled.
        ctl.failureCount++;
        if (ctl.destroyed.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerRefreshController", "refreshLoadFailed destroyed return");
            }
            return;
        }
        long delay;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBannerRefreshController", "refreshLoadFailed");
        }
        ThreadManager tm = ThreadManager.getInstance();
        Runnable r = ctl.refreshRunnable;
        // Exponential backoff, reset to the base interval once it passes five minutes.
        long interval = ctl.refreshInterval <= 0L ? 5000L : ctl.refreshInterval;
        // With a 5000 ms base, failures 1 through 6 give delays of 5000, 10000, 20000, 40000,
        // 80000 and 160000. The 7th gives 320000, which exceeds 300000, so the count resets to 0
        // and the delay returns to 5000. A refreshInterval of zero or less uses 5000.
        delay = interval * (long) Math.pow(2.0, (double) (ctl.failureCount - 1));
        if (delay > 300000L) {
            ctl.failureCount = 0;
            delay = ctl.refreshInterval <= 0L ? 5000L : ctl.refreshInterval;
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBannerRefreshController", "refreshLoadFailed delay refreshAd interval:" + delay);
        }
        // The retry runs refreshAd through the same Runnable instance, which refreshAd removes
        // from the handler before starting a load.
        if (r != null) {
            Handler handler = tm.mainHandler;
            handler.postDelayed(r, delay);
        }
    }
}
