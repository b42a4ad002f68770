/*
 * Manages one banner view and its ad request. The constructor hooks an attach listener onto the
 * view. Each finished load rebinds the listener and stops any previous refresh cycle. It then
 * starts a new BannerRefreshController if the loaded ad's config asks for one, and tries to show
 * the ad. onViewAttached shows the cached BannerImpl only when the attached flag is set and the ad
 * is not destroyed, so showing needs both a load and the flag. destroy tears down in a fixed
 * order: refresh controller first, then the current ad, then the view's children.
 */
package io.carty.bidad.sdk;

import android.os.CountDownTimer;
import android.util.Log;

import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.banner.CTBannerAdListener;
import io.carty.bidad.sdk.openapi.banner.CTBannerView;
import io.carty.bidad.sdk.openapi.interfaces.ICTBanner;

public final class BannerAd
        extends BaseAdManager
        implements ICTBanner {
    public final CTBannerView bannerView;
    public final CTAdRequest adRequest;
    public CTBannerAdListener bannerAdListener;
    /**
     * Only read in this class, by onViewAttached; it gates whether a loaded ad is shown.
     */
    public boolean attached;
    /**
     * Replaced on each load whose config has is_refresh equal to 1; otherwise it keeps pointing at
     * the previous, already cancelled controller.
     */
    public BannerRefreshController refreshController;
    /**
     * Set by destroy; a load that finishes afterwards is neither reported nor shown.
     */
    public boolean destroyed;

    public BannerAd(CTBannerView bannerView, CTAdRequest adRequest) {
        super(adRequest);
        this.bannerView = bannerView;
        this.adRequest = adRequest;
        // Registered once per manager instance; the listener is given this manager.
        bannerView
                .addOnAttachStateChangeListener(
                        new AttachStateListener(this));
    }

    public final void onViewAttached(String from) {
        CartyLogger.info("ctBanner mBannerViewAttached:"
                + attached
                + " from:"
                + from);
        // All three checks must pass. With no attached flag, no loaded ad, or an ad already
        // destroyed, nothing is shown. The refresh controller is handed to the ad before showAd so
        // the shown ad and the refresh cycle share it.
        if (attached && cachedAd != null && !((BannerImpl) cachedAd).destroyed.get()) {
            BannerImpl adView = (BannerImpl) cachedAd;
            adView.refreshListener = refreshController;
            adView.showAd();
        }
    }

    @Override
    public final BaseAdImpl getCachedAd() {
        return null;
    }

    @Override
    public final MarkerInterface createLoader() {
        // A new loader on every call, bound to the same view and request this manager was built
        // with.
        return new BannerViewAdLoader(bannerView, adRequest);
    }

    @Override
    public final void destroy() {
        destroyed = true;
        // 先停止刷新控制器
        if (refreshController != null) {
            String TAG = "CTBannerRefreshController";
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "cancelRefreshCountdown");
            }
            // Cancelling the timer, setting the cancelled flag, destroying the pending refresh
            // view and removing the queued runnable together stop every path that could start
            // another refresh; notifyLoadedAsync repeats the same steps.
            CountDownTimer countDownTimer = refreshController.countdownTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            refreshController.countdownTimer = null;
            refreshController.destroyed.set(true);
            if (refreshController.pendingAd != null) {
                refreshController.pendingAd.destroy();
            }
            // A banner swapped in by the refresh cycle is the one on screen now.
            if (refreshController.currentAd != null) {
                refreshController.currentAd.destroy();
            }
            if (refreshController.refreshRunnable != null) {
                ThreadManager.getInstance().mainHandler
                        .removeCallbacks(refreshController.refreshRunnable);
            }
        }
        
        // 再销毁当前广告
        
        if (cachedAd != null) {
            ((BannerImpl) cachedAd).destroy();
        }
        
        // 最后移除视图
        if (bannerView != null) {
            // Clears whatever ad views were added to the banner container.
            bannerView.removeAllViews();
        }
    }

    @Override
    public final String getLogTag() {
        return "ctBanner";
    }

    @Override
    public final void setBannerAdListener(CTBannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
        this.loadCallback = bannerAdListener;

        // A listener set after a load must also reach the loaded ad and the refresh controller;
        // without this they would keep calling the old listener.
        if (cachedAd != null) {
            BannerImpl adView = (BannerImpl) cachedAd;
            adView.bannerAdListener = bannerAdListener;
            adView.setAdListener(bannerAdListener);
        }

        if (refreshController != null) {
            refreshController.adListener = this.bannerAdListener;
        }
    }

    @Override
    public final void notifyLoadedAsync() {
        if (destroyed) {
            return;
        }
        // 保证回调不丢失
        setBannerAdListener(bannerAdListener);
        // Runs after the listener is rebound, so the load callback goes to the current listener.
        super.notifyLoadedAsync();

        // 取消上次广告的自动刷新及刷新任务
        if (refreshController != null) {
            String TAG = "CTBannerRefreshController";
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "cancelRefreshCountdown");
            }
            CountDownTimer countDownTimer = refreshController.countdownTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            refreshController.countdownTimer = null;
            refreshController.destroyed.set(true);
            if (refreshController.pendingAd != null) {
                refreshController.pendingAd.destroy();
            }
            if (refreshController.refreshRunnable != null) {
                ThreadManager.getInstance().mainHandler
                        .removeCallbacks(refreshController.refreshRunnable);
            }
        }
        // 开启刷新控制
        if (cachedAd != null && ((BannerImpl) cachedAd).adConf != null
                && ((BannerImpl) cachedAd).adConf.getIsRefresh() == 1) {
            // A fresh controller per load, since the old one was cancelled just above.
            refreshController = new BannerRefreshController(bannerView, adRequest);
            refreshController.adListener = bannerAdListener;
            BannerImpl adView = (BannerImpl) cachedAd;
            refreshController.currentAd = adView;
            // The config gives seconds and the controller takes milliseconds: a refresh_interval
            // of 30 becomes 30000.
            CTAdConfInfo adConf = adView.adConf;
            // 未配置时默认 10 秒刷新一次
            refreshController.refreshInterval =
                    adConf == null ? 10000L : adConf.getRefreshInterval() * 1000L;
            // Starts the refresh cycle for the ad that just loaded.
            refreshController.refreshAd();
        }
        // If the attached flag is already set, the new ad is shown now; otherwise showing waits
        // for a later onViewAttached call.
        onViewAttached("callbackLoaded");
    }

}
