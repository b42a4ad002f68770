/*
 * Receives the result of one native preload attempt started by PreloadManager.preloadNative. On
 * success it clears nativePreloading and stores the ad under the placement. On failure it clears
 * the flag and schedules the next attempt with the retry count raised by one.
 */
package io.carty.bidad.sdk;

import android.util.Log;

import io.carty.bidad.sdk.openapi.CTAdError;

/**
 * 原生广告预加载回调。加载结果通知。
 */
public final class NativePreloadCallback implements AdLoadCallback {

    /**
     * 关联的预加载管理器
     */
    public final PreloadManager preloader;

    /**
     * 广告槽位标识
     */
    public final String placementId;

    /**
     * 当前重试次数
     */
    public final int retryCount;

    /**
     * 创建预加载回调实例。
     *
     * @param preloadManager 预加载管理器
     * @param placementId    广告槽位标识
     * @param retryCount     当前重试次数
     */
    public NativePreloadCallback(PreloadManager preloadManager, String placementId, int retryCount) {
        this.preloader = preloadManager;
        this.placementId = placementId;
        this.retryCount = retryCount;
    }

    /**
     * 原生广告加载失败时调用，重置状态并在 15 秒后重试。
     *
     * @param error 广告加载错误对象
     */
    @Override
    public final void onLoadFailed(CTAdError error) {
        // The flag is cleared first so that the delayed preloadNative can pass its compareAndSet.
        // Other native placements may also start loading in the meantime.
        this.preloader.nativePreloading.set(false);

        Runnable runnable = () -> {
            // Attempts carry counts 0, 1, 2 and 3, and preloadNative refuses counts above 3, so
            // this chain gives one placement at most four loads.
            this.preloader.preloadNative(this.retryCount + 1, this.placementId);
        };
        StringBuilder sb = new StringBuilder("preloadNative failed ");
        sb.append(error == null ? "" : error.toString());

        if (CartyLogger.isLogEnabled()) {
            Log.d("CTPreloadManager", sb.toString());
        }

        ThreadManager threadManager = ThreadManager.getInstance();
        long retryDelayMs = 15000L; // 15 秒后重试
        if (runnable == null) {
            threadManager.getClass();
            return;
        }
        // The retry runs on ThreadManager's mainHandler after 15000 ms (15 s).
        threadManager.mainHandler.postDelayed(runnable, retryDelayMs);
    }

    /**
     * 原生广告加载完成时调用，缓存广告并重置状态。
     *
     * @param adImpl 已加载的原生广告实现对象
     */
    @Override
    public final void onLoaded(BaseAdImpl adImpl) {
        // Only a NativeAdImpl is accepted; the cast fails for any other BaseAdImpl.
        NativeAdImpl nativeAdImpl = (NativeAdImpl) adImpl;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTPreloadManager", "preloadNative success");
        }
        this.preloader.nativePreloading.set(false);
        this.preloader.putCachedAd(nativeAdImpl, this.placementId);
    }
}
