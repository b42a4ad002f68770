/*
 * Drives the periodic reload of one CTBannerView for one CTAdRequest. scheduleRefresh replaces any
 * running BannerRefreshTimer with a new countdown. refreshAd starts a BannerViewAdLoader load unless the
 * controller is destroyed or a load is already running. BannerRefreshListener clears loading
 * afterwards, and on failure it posts refreshRunnable, which leads back to refreshAd through
 * onRefreshTimer. loading, destroyed, failureCount and currentAd are shared with that listener.
 */
package io.carty.bidad.sdk;

import android.os.Handler;
import android.util.Log;

import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.banner.CTBannerAdListener;
import io.carty.bidad.sdk.openapi.banner.CTBannerView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Schedules and runs the periodic reload of a banner ad.
 **/
public final class BannerRefreshController implements Marker {

    public final CTBannerView bannerView;
    public final CTAdRequest adRequest;
    public CTBannerAdListener adListener;

    /**
     * BannerRefreshListener treats a value of zero or less as a 5000 ms base for its retry
     * backoff.
     */
    public long refreshInterval;
    /**
     * Set only by the compareAndSet in refreshAd and cleared by BannerRefreshListener when a load
     * finishes.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Once true, scheduleRefresh, refreshAd and the listener's retry path all return without doing
     * anything.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final Runnable refreshRunnable;

    public BannerRefreshController(CTBannerView bannerView, CTAdRequest adRequest) {
        // The Runnable is created once so the same instance can be posted and later removed with
        // removeCallbacks.
        this.refreshRunnable = this::onRefreshTimer;
        this.bannerView = bannerView;
        this.adRequest = adRequest;
    }

    /**
     * Cancels the previous timer before starting a new one, so at most one countdown runs at a
     * time for this controller.
     */
    public final void scheduleRefresh(long intervalMs) {
        long ms = intervalMs;
        if (destroyed.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerRefreshController", "refreshLoadFailed destroyed return");
            }
        } else {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerRefreshController", "cancelRefreshCountdown");
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = null;
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerRefreshController", "startRefreshCountdown interval:" + ms);
            }
            countdownTimer = new BannerRefreshTimer(this, ms);
            countdownTimer.start();
        }
    }


    public final void refreshAd() {
        if (this.destroyed.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerRefreshController", "refreshAd destroyed return");
            }
        } else if (this.loading.compareAndSet(false, true)) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerRefreshController", "refreshAd");
            }
            if (this.refreshRunnable != null) {
                ThreadManager tm = ThreadManager.getInstance();
                Handler mainHandler = tm.mainHandler;
                // Drops any pending failure retry so that it cannot fire while this new load is
                // running.
                mainHandler.removeCallbacks(this.refreshRunnable);
            }

            BannerViewAdLoader bannerAd = new BannerViewAdLoader(this.bannerView, this.adRequest);
            // Each refresh builds a new BannerViewAdLoader, and its listener writes the result back into
            // this controller.
            bannerAd.load(new BannerRefreshListener(this));
        } else {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTBannerRefreshController", "refreshAd ad isLoading");
            }
        }
    }

    public BannerImpl currentAd;
    public BannerImpl pendingAd;
    public BannerRefreshTimer countdownTimer;
    /**
     * Counts consecutive load failures; it resets on success or when the backoff delay would
     * exceed five minutes.
     */
    public int failureCount;

    /**
     * Stops the running countdown, if any, and forgets it.
     */
    public final void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
    }

    /**
     * Target of refreshRunnable, used for retries posted by BannerRefreshListener.
     */
    public final void onRefreshTimer() {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBannerRefreshController", "refreshLoadFailed refreshAd");
        }
        this.refreshAd();
    }
}
