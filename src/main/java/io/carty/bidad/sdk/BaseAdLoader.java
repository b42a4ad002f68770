/*
 * Drives one ad request from the raw bid response to a single load result. parseBidResponse
 * decodes the JSON, keeps the first bid of the first seat and rejects no-fill, offline or expired
 * responses; parseAdm may run only after it returns true. parseAdm branches on the bid's mtype
 * into an asynchronous VAST load guarded by a 30-second timeout, native asset parsing, or a direct
 * dispatch of the subclass's startLoad on the main thread. Outcomes end in onAdLoaded or
 * onAdLoadFailed, which share callbackGuard so the listener hears at most one result, delivered on
 * the main thread.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.carty.bidad.sdk.internal.network.api.CTBidResponse;
import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTAd;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class BaseAdLoader implements AdEventListener {

    public final AtomicBoolean timeoutFired = new AtomicBoolean(false);
    /** 保证同一次请求只回调一次加载成功或失败，避免重复或既成功又失败 */
    public final AtomicBoolean callbackGuard = new AtomicBoolean(false);
    public final String requestId;
    public final String adTypeName;
    public final String logSuffix;
    public final CTAdRequest request;
    public AdLoadCallback listener;
    public BaseAdImpl adSession;
    public ICTAd loadedAd;
    public String placementId;
    public CTAdConfInfo adConfInfo;
    public CTPayloadInfo payloadInfo;
    public CTPayloadInfo.SeatBid.Bid bid;
    public AdCallback eventTracker;
    public CTBidResponse bidResponse;
    public AdData reportInfo;
    public final long startTime;
    public JsonObject extInfo;
    public CTAdmNativeInfo nativeInfo;
    public NativeAdInfo nativeResource;
    public CTAdmNativeInfo.Asset.Img imageAsset;
    public boolean isRenderedAd;
    public boolean needsPreload;
    /**
     * Parse timeouts keyed by this loader's requestId, so the map holds at most one entry; it is
     * read and written under the loader's monitor.
     */
    public final HashMap<String, Runnable> pendingTimeouts;

    public BaseAdLoader(CTAdRequest adRequest) {
        this.request = adRequest;
        if (adRequest != null) {
            this.placementId = adRequest.getPlacementId();
        }
        this.startTime = System.currentTimeMillis();
        this.requestId = UUID.randomUUID().toString();
        // getAdType is a subclass override called from this constructor, so it runs before the
        // subclass's own fields are initialised and must not rely on them.
        this.adTypeName = getAdType();
        // Appended to log lines; the placement part is left out when the request is null.
        this.logSuffix = " requestId:" + requestId + (adRequest == null ? "" : " placementId:" + adRequest.getPlacementId());
        this.pendingTimeouts = new HashMap<>();
    }

    // ====================================================================
    //  Abstract — 子类实现
    // ====================================================================

    public abstract String getAdType();

    public abstract void startLoad();

    // ====================================================================
    //  Shared core — 供子类调用
    // ====================================================================

    /**
     * 统一的每步报告错误的方法
     */
    public final void reportFailure(CTAdError error) {
        // bid is still null if parsing has not reached the bid yet; the argument 1 is passed for
        // every failure reported here.
        UrlTrackingHelper.sendLossNotification(bid, eventTracker, 1);
        onAdLoadFailed(error);
    }

    public final void onAdLoaded(ICTAd ad){
        // Only the first of onAdLoaded and onAdLoadFailed to flip the guard continues; later
        // calls, for example a timeout firing after success, are only logged.
        if (!callbackGuard.compareAndSet(false, true)) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CartySDK", adTypeName + "ad load success but already callback " + logSuffix);
            }
            return;
        }
        CartyLogger.log(adTypeName + " adLoadEnd status success", logSuffix);
        // Event 1 marks success with the elapsed milliseconds narrowed to int, e.g. start 1000 and
        // now 3500 give 2500.
        AdCallback.reportEvent(requestId, 1, null, (int) (System.currentTimeMillis() - startTime), extInfo, getAdType());
        // loadedAd is assigned on the main thread, in the same task that notifies the listener.
        ThreadManager.getInstance().runOnMainThread(()-> {
            loadedAd = ad;
            if (listener != null) {
                listener.onLoaded(ad);
            }
        });
    }

    /**
     * error must be non-null, since its code and message are read directly; unlike onAdLoaded this
     * method is not final.
     */
    public void onAdLoadFailed(CTAdError error){
        if (!callbackGuard.compareAndSet(false, true)) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CartySDK", adTypeName + "ad load failed but already callback " + logSuffix);
            }
            return;
        }
        CartyLogger.log(adTypeName +
                        "adLoadEnd status fail" + (" code:" + error.getErrorCode() + " errorMsg:" + error.getErrorMsg()),
                logSuffix);
        // Event 2 marks failure and carries the error message along with the elapsed time.
        AdCallback.reportEvent(requestId, 2, error.getErrorMsg(), (int) (System.currentTimeMillis() - startTime), extInfo, getAdType());
        ThreadManager.getInstance().runOnMainThread(()-> {
            if (listener != null) {
                listener.onLoadFailed(error);
            }
        });
    }

    // ====================================================================
    //  Bid 解析流程
    // ====================================================================

    public final boolean parseBidResponse(String rawResponse){
        // If Gson returns null, payloadInfo is left as it was (null on a fresh loader) and the
        // no-fill check below fails the request.
        bidResponse = new Gson().fromJson(rawResponse, CTBidResponse.class);
        if (bidResponse != null) {
            if (eventTracker != null) {
                eventTracker.context = bidResponse.getContext();
                // When the bid response has no context, the context from the open response held by
                // OpenManager is used instead, or null if there is none.
                if (eventTracker.context == null) {
                    CTOpenResponse openResponse = OpenManager.getInstance().openResponse;
                    eventTracker.context = openResponse == null ? null : openResponse.getContext();
                }
            }
            payloadInfo = bidResponse.getPayload();
            adConfInfo = bidResponse.getAdconf();
            extInfo = bidResponse.getContext();
        }

        // Any missing or empty level (payload, seat list, first seat's bid list) counts as no
        // fill, reported with failure code 2.
        if (payloadInfo == null || payloadInfo.getSeatbid() == null || payloadInfo.getSeatbid().isEmpty() || payloadInfo.getSeatbid().get(0).getBid() == null || payloadInfo.getSeatbid().get(0).getBid().isEmpty()) {
            failWithCode(new CTAdError(20002, "no fill, adInfo is null"), 2);
            return false;
        }

        bid = payloadInfo.getSeatbid().get(0).getBid().get(0);
        if (bid == null || TextUtils.isEmpty(bid.getAdm())) {
            failWithCode(new CTAdError(20002, "no fill\uff0cadm is null"), 2);
            return false;
        }
        // exp is counted in seconds from the request start; e.g. exp 300 sets createdTime to
        // startTime plus 300000 ms. Zero or negative exp leaves createdTime unchanged.
        if (bid.getExp() > 0) {
            bid.createdTime = bid.getExp()* 1000L + startTime;
        }
        // Checks run in the order no fill, empty adm, network, expiry, and the first failing one
        // decides the error: 20003 with code 7 here, 20006 with code 25 below.
        if (!DeviceUtils.isNetworkConnected(AppEnvironment.getInstance().getContext())){
            failWithCode(new CTAdError(20003, "network is not connection"), 7);
            return false;
        }
        if (AdUtils.isAdExpired(bid)) {
            failWithCode(new CTAdError(20006, "ad expired"), 25);
            return false;
        }
        return true;
    }

    /**
     * 带 eventTracker 的失败上报
     */
    public final void failWithCode(CTAdError error, int failureCode) {
        // reportFailure runs first, so the loss notification and the listener callback happen even
        // when no eventTracker is set.
        reportFailure(error);
        if (eventTracker != null) {
            eventTracker.notifyFailure(failureCode, error.getErrorMsg());
        }
    }

    /**
     * Requires the bid set by a successful parseBidResponse; bid.getMtype() is read without a null
     * check.
     */
    public final void parseAdm(){
        if (eventTracker != null) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", eventTracker.eventName + " parseAd" + eventTracker.stepName);
            }
            // Event 230 records the start of adm parsing.
            EventReport event = eventTracker.createEvent(230);
            event.setCf(1);
            AdCallback.sendEvent(event, eventTracker.eventName);
        }
        int type = bid.getMtype();
        if (type == 2) {
            String videoVast = bid.getAdm();
            // The timeout is posted before the asynchronous load, so a load that never reports
            // back still ends in a 20004 failure after 30 seconds.
            scheduleTimeout();
            final long videoStart = System.currentTimeMillis();
            AdHelper.loadVastAsync(videoVast, new BidLoadListener(this, videoStart), bid.getCrid(), AppEnvironment.getInstance().getContext());
        } else if (type == 4) {
            // 解析native
            try {
                JSONObject adObject = new JSONObject(bid.getAdm());
                JSONObject native_object = adObject.optJSONObject("native");
                // The native failures below go through reportFailure only, so
                // eventTracker.notifyFailure is not called for them.
                if (native_object == null || TextUtils.isEmpty(native_object.toString())) {
                    reportFailure(new CTAdError(20002, "no fill\uff0cadm parse error"));
                    return;
                }
                nativeInfo = new Gson().fromJson(native_object.toString(), CTAdmNativeInfo.class);
                // Cleared first so an image from an earlier parse cannot remain; an asset with id
                // 201 and an img is preferred, and id 203 is the fallback.
                imageAsset = null;
                if (nativeInfo != null) {
                    for (CTAdmNativeInfo.Asset asset : nativeInfo.getAssets()) {
                        if (201 != asset.getId()) continue;
                        if (asset.getImg() == null) continue;
                        imageAsset = asset.getImg();
                        break;
                    }
                    if (imageAsset == null) {
                        for (CTAdmNativeInfo.Asset asset : nativeInfo.getAssets()) {
                            if (203 != asset.getId()) continue;
                            if (asset.getImg() == null) continue;
                            imageAsset = asset.getImg();
                            break;
                        }
                    }
                }
                if (nativeInfo == null || nativeInfo.getAssets().isEmpty()) {
                    reportFailure(new CTAdError(20002, "no fill, native is null"));
                    return;
                }
                nativeResource = AdHelper.convertNativeAssets(nativeInfo);
                if (nativeResource == null) {
                    reportFailure(new CTAdError(20002, "no fill, parse assets no matched resource"));
                    return;
                }
                if (TextUtils.isEmpty(nativeResource.callToAction)) {
                    // A missing call-to-action label defaults to GET.
                    nativeResource.callToAction = "GET";
                }
                AdHelper.fillBidExtension(bid, nativeInfo);
                String video = nativeResource.videoVast;
                // Without a video the native ad has nothing to fetch asynchronously, so it is
                // marked for preload and handed straight to startLoad; with a video it uses the
                // same timeout and VAST load path as mtype 2.
                if (TextUtils.isEmpty(video)) {
                    needsPreload = true;
                    dispatchLoad();
                    return;
                }
                scheduleTimeout();
                final long nativeStart = System.currentTimeMillis();
                AdHelper.loadVastAsync(video, new BidLoadListener(this, nativeStart), bid.getCrid(), AppEnvironment.getInstance().getContext());
            } catch (Throwable throwable) {
                // Any exception from JSON parsing, Gson or the asset helpers becomes the same
                // 20002 no-fill error.
                reportFailure(new CTAdError(20002, "no fill\uff0cException,adm parse error"));
            }
        } else if (type == 1) {
            // mtype 1 is treated as a rendered ad that needs preloading and goes directly to
            // startLoad.
            needsPreload = true;
            isRenderedAd = true;
            dispatchLoad();
        } else {
            reportFailure(new CTAdError(20007, "ad type error"));
        }
    }

    public final void dispatchLoad() {
        // Posting to the main thread means subclasses start loading there regardless of which
        // thread parsed the bid.
        ThreadManager.getInstance().runOnMainThread(this::startLoad);
    }

    // ====================================================================
    //  解析超时管理
    // ====================================================================

    public final synchronized void scheduleTimeout() {
        // The same Runnable instance is posted and stored, so it can later be looked up and
        // removed from the handler.
        final Runnable parseTimeout = this::onParseTimeout;
        ThreadManager.getInstance().handler.postDelayed(parseTimeout, 30 * 1000L);
        pendingTimeouts.put(requestId, parseTimeout);
    }

    public final void onParseTimeout(){
        // Clears this request's timeout entry under the loader's lock, the same lock
        // scheduleTimeout holds, before reporting.
        synchronized (this) {
            Runnable mShowTimeoutRunnable = pendingTimeouts.get(requestId);
            if (mShowTimeoutRunnable != null) {
                ThreadManager.getInstance().handler.removeCallbacks(mShowTimeoutRunnable);
            }
            pendingTimeouts.remove(requestId);
        }
        // The 402 error notification and the loss notification are sent even if a result was
        // already delivered; callbackGuard drops only the listener callback.
        ThreadManager.getInstance().runOnMainThread(()-> {
            UrlTrackingHelper.sendErrorNotification("402", reportInfo);
            reportFailure(new CTAdError(20004, "ad parse timeout"));
        });
    }

}
