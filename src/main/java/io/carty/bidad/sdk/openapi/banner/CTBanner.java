/*
 * Manages a banner placement that loads an ad into a container and keeps replacing it on a cycle.
 * Each cycle, refreshAd swaps in a fresh BannerAdLoader, keeps the old one in previousAdLoader and
 * loads through the new one, which reports back through the BannerRefreshCallback methods. A
 * finished countdown, a resume or a successful load then calls initializeBannerAd, which clears
 * the container, destroys the previous loader's ad and starts the next load. Failed loads are
 * retried on the main handler with doubling delays, and once destroy() runs the destroyed flag
 * makes each refresh entry point return early.
 */
package io.carty.bidad.sdk.openapi.banner;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.FrameLayout;

import io.carty.bidad.sdk.ActivityLifecycleMonitor;
import io.carty.bidad.sdk.AdEventListener;
import io.carty.bidad.sdk.BannerAdLoader;
import io.carty.bidad.sdk.BannerImpl;
import io.carty.bidad.sdk.BannerRefreshCallback;
import io.carty.bidad.sdk.BaseAdImpl;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.ThreadManager;
import io.carty.bidad.sdk.openapi.CTAd;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTBanner;

import java.util.concurrent.atomic.AtomicBoolean;

public class CTBanner extends CTAd<ICTBanner> implements ICTBanner, BannerRefreshCallback {

    private static final String TAG = "CTBanner";
    public final FrameLayout container;
    public final CTAdRequest adRequest;
    /**
     * Checked first by each refresh entry point, so timers, posted retries and loader callbacks
     * that arrive after destroy() do nothing.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    public BannerAdLoader adLoader;
    public BannerAdLoader previousAdLoader;
    public CTBannerAdListener bannerAdListener;
    public CountDownTimer refreshTimer;
    /**
     * Set when a countdown finishes; it stays set if initializeBannerAd returns early in the
     * background, so resume() or the next successful load can finish the swap.
     */
    public boolean refreshPending;
    /**
     * Consecutive refresh failures, reset to zero by refreshLoadSuccess and used as the backoff
     * exponent.
     */
    public int refreshFailCount;

    public CTBanner(FrameLayout container, CTAdRequest adRequest) {
        this.container = container;
        this.adRequest = adRequest;
        adLoader = new BannerAdLoader(container, adRequest);
        // Routes the loader's countdown requests and refresh results back to this banner.
        adLoader.refreshCallback = this;
    }

    @Override
    public final AdEventListener createLoadProcess() {
        // Returns the field as it is at call time, so reassigning adLoader in refreshAd changes
        // which loader is handed out.
        return adLoader;
    }

    @Override
    public final void onAdReady() {
        setBannerAdListener(bannerAdListener);
        deliverLoaded();
    }

    @Override
    public void setBannerAdListener(CTBannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
        this.adLoadListener = bannerAdListener;
        if (loadedAd != null) {
            ((ICTBanner) loadedAd).setBannerAdListener(bannerAdListener);
        }
        if (loadResult != null) {
            if (loadResult) {
                deliverLoaded();
            } else {
                CTAdError error = loadError;
                if (!notified && adLoadListener != null) {
                    notified = true;
                    adLoadListener.onLoadFailed(error);
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Set before anything else so callbacks running meanwhile see it and return early.
        destroyed.set(true);
        if (loadedAd != null) {
            ((ICTBanner) loadedAd).destroy();
        }
        this.bannerAdListener = null;
        this.adLoadListener = null;
        cancelRefreshCountdown();
    }

    /**
     * Does nothing beyond logging when no countdown exists, and clears the field either way.
     */
    public void cancelRefreshCountdown() {
        if (CartyLogger.isLogEnabled()) {
            Log.i(TAG, "cancelRefreshCountdown");
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = null;
    }

    @Override
    public void startRefreshCountdown(long interval) {
        if (destroyed.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "refreshLoadFailed destroyed return");
            }
            return;
        }
        refreshPending = false;
        if (CartyLogger.isLogEnabled()) {
            Log.i(TAG, "startRefreshCountdown interval:" + interval);
        }
        // Ticks every second only for logging; onFinish marks the refresh pending and tries to
        // show the preloaded ad.
        refreshTimer = new CountDownTimer(interval, 1000) {
            @Override
            public void onTick(long l) {
                if (CartyLogger.isLogEnabled()) {
                    Log.i(TAG, "onTick millisUntilFinished:" + l);
                }
            }

            @Override
            public void onFinish() {
                if (CartyLogger.isLogEnabled()) {
                    Log.i(TAG, "refreshCountdown onFinish");
                }
                refreshPending = true;
                initializeBannerAd();
            }
        };

        refreshTimer.start();
    }

    @Override
    public void refreshLoadSuccess() {
        if (destroyed.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "refreshLoadSuccess destroyed return");
            }
            return;
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i(TAG, "refreshLoadSuccess");
        }
        refreshFailCount = 0;
        // A refresh that came due while this load was running is completed now.
        if (refreshPending) {
            initializeBannerAd();
        }
        // When the current loader's destroyed flag is set, no further load starts from here.
        if (adLoader != null && adLoader.destroyed) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "refreshLoader do not refreshAd");
            }
        } else {
            refreshAd();
        }
    }

    @Override
    public void refreshLoadFailed() {
        if (destroyed.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "refreshLoadFailed destroyed return");
            }
            return;
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i(TAG, "refreshLoadFailed");
        }
        refreshFailCount++;
        // Base delay is 5 s without a loader, 10 s without config, otherwise the configured
        // interval in seconds times 1000; with a 30 s interval the third failure in a row waits
        // 30000 × 2^2 = 120000 ms.
        long interval = adLoader == null ? 5000L : adLoader.adConfInfo == null ? 10000L : adLoader.adConfInfo.getRefreshInterval() * 1000L;
        // Exponential backoff on consecutive failures
        interval = interval * (long) Math.pow(2, refreshFailCount - 1);
        if (CartyLogger.isLogEnabled()) {
            Log.i(TAG, "refreshLoadFailed delay refreshAd interval:" + interval);
        }
        // destroy() does not remove this posted retry; refreshAd's destroyed check turns it into a
        // no-op.
        ThreadManager.getInstance().mainHandler.postDelayed(this::onRetryRefresh, interval);
    }

    @Override
    public void resume() {
        if (CartyLogger.isLogEnabled()) {
            Log.i(TAG, "resume");
        }
        // Finishes a refresh that was deferred while the app was in the background.
        if (refreshPending) {
            initializeBannerAd();
        }
    }

    public final void initializeBannerAd() {
        if (destroyed.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "initializeBannerAd destroyed return");
            }
            return;
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i(TAG, "initializeBannerAd");
        }
        // Returning here leaves refreshPending set so resume() can retry later.
        if (ActivityLifecycleMonitor.getInstance().isAppToBackground()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "appToBackground can not initializeBannerAd");
            }
            return;
        }
        refreshPending = false;
        if (adLoader == null) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "initializeBannerAd adLoader is null");
            }
            return;
        }
        // Proceeds only when the current loader has both destroyed and bannerShown set; refreshAd
        // sets destroyed on every loader it creates.
        if (!adLoader.destroyed || !adLoader.bannerShown) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "do not have loaded ad can't initializeBannerAd");
            }
            return;
        }

        if (container != null) {
            container.removeAllViews();
        }

        // The ad being replaced belongs to the loader saved by the last refreshAd call.
        ICTBanner loadedBanner = (ICTBanner) previousAdLoader.loadedAd;
        if (loadedBanner != null) {
            loadedBanner.destroy();
        }
        // Re-binds the listener so it also reaches the newly loaded ad.
        setBannerAdListener(bannerAdListener);
        BaseAdImpl session = adLoader.adSession;
        if (session != null) {
            ((BannerImpl) session).attachRequestInfo();
        }
        // Starts loading the next banner right after the swap.
        refreshAd();
    }

    public final void refreshAd() {
        if (destroyed.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "refreshAd destroyed return");
            }
            return;
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i(TAG, "refreshAd");
        }
        // While the current loader's timeoutFired flag is set, no new loader is created.
        if (adLoader != null && adLoader.timeoutFired.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.d(TAG, "refreshAd ad isLoading");
            }
        } else {
            // Keeps the old loader so initializeBannerAd can later destroy its ad.
            previousAdLoader = adLoader;
            adLoader = new BannerAdLoader(container, adRequest);
            adLoader.refreshCallback = this;
            adLoader.destroyed = true;
            loadAd();
        }
    }

    /**
     * Runs on the main handler after the backoff delay posted by refreshLoadFailed.
     */
    public final void onRetryRefresh() {
        if (CartyLogger.isLogEnabled()) {
            Log.i(TAG, "refreshLoadFailed refreshAd");
        }
        refreshAd();
    }
}
