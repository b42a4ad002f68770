/*
 * Keeps at most one preloaded ad per placement and refills that cache by ad type. The constructor
 * records which placements the server's preload config allows, and preloadSupplemental refills
 * only those. preloadByType routes to one of four loaders, whose callbacks reset a per-type flag
 * and store the result with putCachedAd. getPreloadAd takes an ad out of the cache after checking
 * expiry, bid floor and class. The four AtomicBoolean flags allow one request per ad type at a
 * time across all placements, and each load chain stops after retry count 3.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.internal.network.api.bean.CTPreloadInfo;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTBaseAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 预加载管理器。
 * <p>
 * 管理广告的预加载和缓存，支持按广告类型（插屏、开屏、激励、原生）
 * 分别管理预加载状态。使用独立的 AtomicBoolean 标志位控制每种广告类型
 * 的并发加载，避免同一类型广告重复请求。通过单例获取全局唯一的预加载缓存。
 */
public final class PreloadManager {

    /**
     * placementId 到广告类型的映射表
     */
    public final HashMap adTypes = new HashMap<>();

    /**
     * placementId 到预加载广告对象的缓存映射
     */
    public final ConcurrentHashMap<String, BaseAdImpl> cachedAds = new ConcurrentHashMap<>();

    /**
     * 开屏广告预加载并发控制标志
     */
    public final AtomicBoolean splashPreloading = new AtomicBoolean(false);

    /**
     * 插屏广告预加载并发控制标志
     */
    public final AtomicBoolean interstitialPreloading = new AtomicBoolean(false);

    /**
     * 激励广告预加载并发控制标志
     */
    public final AtomicBoolean rewardPreloading = new AtomicBoolean(false);

    /**
     * 原生广告预加载并发控制标志
     */
    public final AtomicBoolean nativePreloading = new AtomicBoolean(false);

    /**
     * 预加载列表
     */
    public ArrayList placements;

    /**
     * 单例实例
     */
    public static PreloadManager instance;

    /**
     * 双重检查锁单例方法
     */
    public static PreloadManager getInstance() {
        // The first call builds the manager, which reads the preload config at that moment. A
        // manager built before the config arrived is built again once it is there.
        if (instance == null || (instance.placements == null && CTOpenManager.getInstance().response != null)) {
            synchronized (PreloadManager.class) {
                if (instance == null || (instance.placements == null && CTOpenManager.getInstance().response != null)) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化预加载广告槽位列表，从 CTOpenManager 获取预加载配置。
     * <p>
     * 遍历预加载列表，将每个槽位的 ID 和广告类型存入映射表
     */
    public PreloadManager() {
        CTOpenResponse response = CTOpenManager.getInstance().response;
        // Without a response or preload section the constructor returns early. placements stays
        // null and adTypes stays empty, so preloadSupplemental rejects every placement.
        CTPreloadInfo preload = response == null ? null : response.getPreload();
        if (preload == null) {
            return;
        }
        this.placements = preload.getPlacements();
        if (this.placements == null || this.placements.isEmpty()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "initPreloadPlacement placements is empty");
                return;
            }
            return;
        }
        for (int i = 0; i < this.placements.size(); i++) {
            CTPreloadInfo.CTPreloadPlacementInfo placementInfo =
                    (CTPreloadInfo.CTPreloadPlacementInfo) this.placements.get(i);
            // Entries that are null or lack a placement id are skipped, and a repeated id keeps
            // the ad type of its last entry.
            if (placementInfo == null || TextUtils.isEmpty(placementInfo.getPlacement_uid())) {
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTPreloadManager", "initPreloadPlacement placementInfo is null or placementId is empty continue");
                }
            } else {
                this.adTypes.put(placementInfo.getPlacement_uid(), placementInfo.getAd_type());
            }
        }
    }

    /**
     * 取出预加载的广告对象，校验 placementId、过期时间、ECPM 底价和广告类型。
     * 低于底价的广告放回缓存并返回 null。
     *
     * @param placementId 广告槽位标识
     * @param bidFloor    最低 ECPM（每千次展示收益）底价
     * @param cls         期望的广告实现类
     * @param logPrefix   日志标识前缀
     * @return 匹配的广告实现对象，无匹配时返回 null
     */
    public final synchronized BaseAdImpl getPreloadAd(String placementId, float bidFloor, Class cls, String logPrefix) {
        try {
            if (!TextUtils.isEmpty(placementId)) {
                // Logging runs before the removal, so the printed cache still includes the
                // requested placement.
                logCachedAds(logPrefix);
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTPreloadManager", logPrefix + " getPreloadAd placementId:" + placementId);
                }
                // remove makes this a take: an expired ad is discarded, and the ad leaves the
                // cache unless the floor check below puts it back.
                BaseAdImpl cachedAd = this.cachedAds.remove(placementId);
                if (cachedAd == null) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.i("CTPreloadManager", logPrefix.concat(" do not have cached ad"));
                    }
                } else if (AdUtils.isAdExpired(cachedAd.bid)) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.i("CTPreloadManager", logPrefix.concat(" getPreloadAd ad expired return null"));
                    }
                } else {
                    // A floor of 0 or below skips the check. With baseAd null the eCPM counts as
                    // 0, so any positive floor rejects the ad. For example, a floor of 2.0 and an
                    // eCPM of 1.5 gives 1.5 < 2.0, so the ad goes back into the cache and null is
                    // returned.
                    if (bidFloor > 0.0f) {
                        double ecpm = 0.0d;
                        CTBaseAd baseAd = cachedAd.baseAd;
                        if (baseAd != null) {
                            ecpm = baseAd.getEcpm();
                        }
                        if (ecpm < bidFloor) {
                            if (CartyLogger.isLogEnabled()) {
                                Log.i("CTPreloadManager", logPrefix + " ecpm:" + ecpm + " <  bidFloor:" + bidFloor);
                            }
                            putCachedAd(cachedAd, placementId);
                            return null;
                        }
                    }
                    // Only an instance of the requested implementation class is returned;
                    // otherwise the method falls through to null.
                    if (cls.isInstance(cachedAd)) {
                        if (CartyLogger.isLogEnabled()) {
                            Log.i("CTPreloadManager", logPrefix + " getPreloadAd hashCode:" + cachedAd.hashCode());
                        }
                        return cachedAd;
                    }
                }
            } else if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", logPrefix.concat(" placementId is empty or class is null"));
            }
        } catch (Throwable th) {
            // Any failure, including a null cls or logPrefix, ends in null rather than an
            // exception.
            th.printStackTrace();
        }
        return null;
    }

    /**
     * 槽位支持预加载时，按广告类型补充预加载缓存。
     *
     * @param placementId 广告槽位标识
     * @param adType      广告类型（30=开屏, 20=插屏, 50=激励, 10=原生）
     * @param logPrefix   日志标识前缀
     * @param source      补充缓存的来源标识
     */
    public final synchronized void preloadSupplemental(String placementId, int adType, String logPrefix, String source) {
        // Only placements listed in the preload config are refilled. The ad type comes from the
        // caller, not from adTypes.
        if (!(!TextUtils.isEmpty(placementId) && this.adTypes.containsKey(placementId))) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", logPrefix + " not support preload placementId:" + placementId);
                return;
            }
            return;
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTPreloadManager", logPrefix + " preloadAd from " + source + " supplemental cache");
        }
        // Dispatch goes through the singleton instance while this object's lock is held.
        getInstance().preloadByType(adType, placementId);
    }

    /**
     * 按广告类型分发预加载请求。
     *
     * @param adType      广告类型（30=开屏, 20=插屏, 50=激励, 10=原生）
     * @param placementId 广告槽位标识
     */
    public final void preloadByType(int adType, String placementId) {
        // An empty placement id stops dispatch before any flag is touched.
        if (TextUtils.isEmpty(placementId)) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preload placementId is empty return");
                return;
            }
            return;
        }
        // Each chain starts at retry count 0; any other code is only logged, and nothing is
        // loaded.
        if (adType == 30) {
            preloadSplash(0, placementId);
            return;
        }
        if (adType == 20) {
            preloadInterstitial(0, placementId);
            return;
        }
        if (adType == 50) {
            preloadReward(0, placementId);
            return;
        }
        if (adType == 10) {
            preloadNative(0, placementId);
            return;
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTPreloadManager", "preload do not support placementId:" + placementId + " adType:" + adType);
        }
    }

    /**
     * 预加载开屏广告，重试次数超过 3 次时停止，已有缓存或正在预加载时跳过。
     *
     * @param retryCount  当前重试次数
     * @param placementId 广告槽位标识
     */
    public final void preloadSplash(int retryCount, String placementId) {
        // Counts 0 to 3 are allowed, so the initial call plus three retries gives at most four
        // attempts per chain.
        if (retryCount > 3) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preloadSplash over retry count");
                return;
            }
            return;
        }
        // A fresh cached ad for this placement stops the load. An expired one does not, so that
        // placement gets reloaded.
        if (containsValidCachedAd(placementId)) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preloadSplash containsValidCachedAd return");
                return;
            }
            return;
        }
        // The flag is shared by every splash placement. While one splash load is in flight, a
        // request for another splash placement is skipped, not queued.
        if (this.splashPreloading.compareAndSet(false, true)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTPreloadManager", "preloadSplash placementId:" + placementId + " retryCount:" + retryCount);
            }
            // SplashPreloadCallback receives this manager, the placement and the retry count.
            // NativePreloadCallback uses the same data to reset its flag, cache the ad and
            // schedule retries.
            new SplashAdLoader(new CTAdRequest.Builder().setPlacementId(placementId).setLoadType(1).build()).load(new SplashPreloadCallback(this, placementId, retryCount));
        } else if (CartyLogger.isLogEnabled()) {
            Log.d("CTPreloadManager", "splash is preloading");
        }
    }

    /**
     * 预加载插屏广告，重试次数超过 3 次时停止，已有缓存或正在预加载时跳过。
     *
     * @param retryCount  当前重试次数
     * @param placementId 广告槽位标识
     */
    public final void preloadInterstitial(int retryCount, String placementId) {
        if (retryCount > 3) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preloadInterstitial over retry count");
                return;
            }
            return;
        }
        if (containsValidCachedAd(placementId)) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preloadInterstitial containsValidCachedAd return");
                return;
            }
            return;
        }
        // The same rules as preloadSplash apply, with interstitialPreloading shared by all
        // interstitial placements.
        if (this.interstitialPreloading.compareAndSet(false, true)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTPreloadManager", "preloadInterstitial placementId:" + placementId + " retryCount:" + retryCount);
            }
            new InterstitialAdLoader(new CTAdRequest.Builder().setPlacementId(placementId).setLoadType(1).build()).load(new InterstitialPreloadCallback(this, placementId, retryCount));
        } else if (CartyLogger.isLogEnabled()) {
            Log.d("CTPreloadManager", "interstitial is preloading");
        }
    }

    /**
     * 预加载激励广告，重试次数超过 3 次时停止，已有缓存或正在预加载时跳过。
     *
     * @param retryCount  当前重试次数
     * @param placementId 广告槽位标识
     */
    public final void preloadReward(int retryCount, String placementId) {
        if (retryCount > 3) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preloadReward over retry count");
                return;
            }
            return;
        }
        if (containsValidCachedAd(placementId)) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preloadReward containsValidCachedAd return");
                return;
            }
            return;
        }
        // rewardPreloading likewise admits one reward load at a time across placements, and this
        // method does not retry a skipped request later.
        if (this.rewardPreloading.compareAndSet(false, true)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTPreloadManager", "preloadReward placementId:" + placementId + " retryCount:" + retryCount);
            }
            new RewardAdLoader(new CTAdRequest.Builder().setPlacementId(placementId).setLoadType(1).build()).load(new RewardPreloadCallback(this, placementId, retryCount));
        } else if (CartyLogger.isLogEnabled()) {
            Log.d("CTPreloadManager", "reward is preloading");
        }
    }

    /**
     * 预加载原生广告，重试次数超过 3 次时停止，已有缓存或正在预加载时跳过。
     *
     * @param retryCount  当前重试次数
     * @param placementId 广告槽位标识
     */
    public final void preloadNative(int retryCount, String placementId) {
        if (retryCount > 3) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preloadNative over retry count");
                return;
            }
            return;
        }
        if (containsValidCachedAd(placementId)) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preloadNative containsValidCachedAd return");
                return;
            }
            return;
        }
        // nativePreloading stays true until NativePreloadCallback clears it on success or failure.
        // On failure, that callback calls back here after 15 s with the count raised by one.
        if (this.nativePreloading.compareAndSet(false, true)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTPreloadManager", "preloadNative placementId:" + placementId + " retryCount:" + retryCount);
            }
            new NativeAdTask(new CTAdRequest.Builder().setPlacementId(placementId).setLoadType(1).build()).load(new NativePreloadCallback(this, placementId, retryCount));
        } else if (CartyLogger.isLogEnabled()) {
            Log.d("CTPreloadManager", "native is preloading");
        }
    }

    /**
     * 判断给定 placementId 是否已有有效的预加载缓存（存在且未过期）。
     *
     * @param placementId 广告槽位标识
     * @return 已有有效缓存返回 true，否则 false
     */
    public final boolean containsValidCachedAd(String placementId) {
        // A null or empty placement id never counts as cached.
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        try {
            // This is a lookup only. An expired ad remains in the map until getPreloadAd removes
            // it or putCachedAd overwrites it.
            BaseAdImpl baseAdImpl = this.cachedAds.get(placementId);
            if (baseAdImpl == null) {
                return false;
            }
            return !AdUtils.isAdExpired(baseAdImpl.bid);
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * 将预加载广告对象缓存到内存，供后续展示使用。
     *
     * @param adImpl      预加载的广告实现对象
     * @param placementId 广告槽位标识
     */
    public final void putCachedAd(BaseAdImpl adImpl, String placementId) {
        try {
            // There is one entry per placement, so a new ad replaces the old one.
            // ConcurrentHashMap rejects null keys and values with NullPointerException, which is
            // caught and printed.
            this.cachedAds.put(placementId, adImpl);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 遍历缓存广告映射，打印每个槽位对应的广告哈希码。
     *
     * @param logPrefix 日志标识前缀
     */
    public final void logCachedAds(String logPrefix) {
        // Two gates apply: this LogUtil check skips the loop entirely, and each line still needs
        // SdkLogger.isLogEnabled.
        if (!LogUtil.isLoggable("CartySDK")) {
            return;
        }
        try {
            // Iterating the key set of a ConcurrentHashMap never throws
            // ConcurrentModificationException. If an entry is removed between listing and get, the
            // Throwable handler catches the resulting null dereference.
            for (String placementId : this.cachedAds.keySet()) {
                StringBuilder sb =
                        new StringBuilder("[cachedAd] placementId:");
                sb.append(placementId);
                sb.append(" hashCode:");
                sb.append(this.cachedAds.get(placementId).hashCode());
                sb.append(" log from:");
                sb.append(logPrefix);
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTPreloadManager", sb.toString());
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
