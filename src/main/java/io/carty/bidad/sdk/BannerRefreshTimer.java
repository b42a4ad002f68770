/*
 * Counts down one refresh interval for a BannerRefreshController and, when it finishes, swaps the
 * controller's pending banner in for the current one. Ticks only log the remaining time. The swap
 * needs a controller that is not destroyed, a next ad different from the current one, and a banner
 * view on screen; otherwise another countdown is scheduled with refreshInterval. A next ad whose
 * showBanner fails is dropped and the countdown restarts.
 */
package io.carty.bidad.sdk;

import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import io.carty.bidad.sdk.openapi.banner.CTBannerAdListener;

public final class BannerRefreshTimer extends CountDownTimer {
    public final BannerRefreshController controller;

    public BannerRefreshTimer(BannerRefreshController controller, long millisInFuture) {
        // Ticks every 1000 ms; the total length comes from the caller.
        super(millisInFuture, 1000L);
        this.controller = controller;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        String message = "onTick millisUntilFinished:" + millisUntilFinished;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBannerRefreshController", message);
        }
    }

    @Override
    public final void onFinish() {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBannerRefreshController", "refreshCountdown onFinish");
        }
        // A destroyed controller ends the cycle, and nothing is rescheduled.
        if (controller.destroyed.get()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerRefreshController", "initializeBannerAd destroyed return");
            }
            return;
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBannerRefreshController", "initializeBannerAd");
        }
        BannerImpl nextAd = controller.pendingAd;
        // No new ad, or a pending ad that is already the current one, leaves nothing to swap, so
        // only the countdown is rescheduled.
        if (nextAd == null || nextAd == controller.currentAd) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerRefreshController", "initializeBannerAd do not have refresh banner ad return");
            }
            controller.scheduleRefresh(controller.refreshInterval);
            return;
        }
        View bannerView = controller.bannerView;
        if (bannerView != null) {
            // A zero width and height also passes the check below, so a view that is shown but not
            // yet measured counts as visible.
            int width = bannerView.getWidth();
            int height = bannerView.getHeight();
            // Only swap in the new banner while the current one is on screen
            if (bannerView.getVisibility() == View.VISIBLE && bannerView.isShown()
                    && (bannerView.getGlobalVisibleRect(new Rect()) || width == 0 && height == 0)) {
                BannerImpl pendingAd = controller.pendingAd;
                if (pendingAd != null) {
                    CTBannerAdListener listener = controller.adListener;
                    // The new ad gets the controller's listener and a back reference to the
                    // controller before it is shown.
                    pendingAd.bannerAdListener = listener;
                    pendingAd.setAdListener(listener);
                    BannerImpl readyAd = controller.pendingAd;
                    readyAd.refreshListener = controller;
                    if (!readyAd.showAd()) {
                        controller.pendingAd = null;
                        controller.cancelCountdown();
                        controller.scheduleRefresh(controller.refreshInterval);
                        return;
                    }
                    // Only after a successful show is the old ad destroyed and the new one
                    // promoted to currentAd.
                    if (controller.currentAd != null) {
                        controller.currentAd.destroy();
                    }
                    controller.currentAd = controller.pendingAd;
                    controller.cancelCountdown();
                    // Preloads the next banner so the cycle goes on after this swap.
                    controller.refreshAd();
                }
                return;
            }
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBannerRefreshController", "banner not visible can not initializeBannerAd");
        }
        controller.scheduleRefresh(controller.refreshInterval);
    }
}
