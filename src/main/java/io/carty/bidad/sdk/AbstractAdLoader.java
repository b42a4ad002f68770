/*
 * Runs one ad load. load rejects the request on frequency limits, decrypts a server-to-server adm
 * string for handleBidResponse, or sends a bid request whose callback holds this loader, with
 * parseBidResponse checking the responses. Both paths take the first bid of the first seat bid and
 * stamp and check its expiry. parseAdm then branches on mtype into VAST loading under a 60-second
 * timeout, native parsing or a static ad, ending in doLoad on the main thread. Frequency settings
 * from responses go into the shared FrequencyManager and limit later loads. onAdLoaded and
 * onAdLoadFailed share callbackCalled, so the listener sees one outcome.
 */
package io.carty.bidad.sdk;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.carty.bidad.sdk.internal.FrequencyManager;
import io.carty.bidad.sdk.internal.common.util.AESUtil;
import io.carty.bidad.sdk.internal.network.api.CTBidResponse;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTAd;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Subclasses supply doLoad, getAdLogPrefix and getAdType, and every other step is final; the
 * parsed fields (bid, nativeInfo, resource, mainImage, adConf) are filled before doLoad is
 * dispatched.
 */
public abstract class AbstractAdLoader implements MarkerInterface {
    public final CTAdRequest adRequest;
    public final String logPrefix;
    /**
     * Set at each load and used for the elapsed milliseconds reported by onAdLoaded and
     * onAdLoadFailed.
     */
    public long loadStartTime;
    public ICTAd ad;
    public NativeAdInfo resource;
    /**
     * True when the request's load type is 1; carried into eventTracker.preload and reported as
     * the start event status.
     */
    public boolean isPreload;
    public CTAdmNativeInfo.Asset.Img mainImage;
    public CTAdConfInfo adConf;

    public CTPayloadInfo payload;
    public CTBidResponse bidResponse;
    /**
     * First bid of the first seat bid; its endTime is stamped from exp before the expiry check,
     * and it is the bid named in loss notifications.
     */
    public CTPayloadInfo.SeatBid.Bid bid;
    public CTAdmNativeInfo nativeInfo;
    public AdEventTracker eventTracker;
    public VastConfig vastConfig;

    /**
     * Pending timeout runnables keyed by requestId; in this class they are read and written only
     * while holding this loader's monitor.
     */
    public final HashMap timeoutTasks;
    public BaseAdImpl adImpl;
    /**
     * A fresh UUID for every load. On the server-to-server path the payload bid id replaces it
     * before any timeout is started, so the timeout map key and event reports use the server id.
     */
    public String requestId;
    public String requestInfo;
    /**
     * Only the first of onAdLoaded or onAdLoadFailed to flip this reaches the listener. It is
     * never reset, so later calls are only logged.
     */
    public final AtomicBoolean callbackCalled = new AtomicBoolean(false);
    /**
     * True when the request carries a non-empty adm string; that path skips the bid request, the
     * request frequency check and the network check.
     */
    public boolean isS2s;
    public String placementId;
    /**
     * Set for mtype 1 and for native ads without a video VAST; these go straight to doLoad with no
     * timeout.
     */
    public boolean isCreativeReady;
    /**
     * Set only for mtype 1.
     */
    public boolean isHtmlAd;
    public AdLoadCallback loadListener;
    public String admString;

    /**
     * A null request is accepted here: placementId and admString stay null and isS2s is false, and
     * load later rejects it with code 20000 after the frequency checks.
     */
    public AbstractAdLoader(CTAdRequest adRequest) {
        this.adRequest = adRequest;

        if (adRequest != null) {
            this.placementId = adRequest.getPlacementId();
            this.isPreload = adRequest.getLoadType() == 1;
            this.admString = adRequest.getAdmString();
            this.isS2s = !TextUtils.isEmpty(this.admString);
            if (this.adImpl != null) {
                this.adImpl.applyRequest(adRequest);
            }
        }

        // Server-to-server loaders get a marker in their prefix; for example, a prefix of X
        // becomes X s2s.
        this.logPrefix = getAdLogPrefix().concat(this.isS2s ? " s2s" : "");

        this.timeoutTasks = new HashMap();
    }

    /**
     * Returns true only when the response holds an unexpired first bid with an adm and the network
     * is connected. Every false return has already reported the failure through
     * reportErrorWithCode, so the caller just stops.
     */
    public final boolean parseBidResponse(String response) {
        // This is the expiry base: the local clock, unless the response carries a positive server
        // timestamp.
        long startTime = System.currentTimeMillis();
        this.bidResponse = new Gson().fromJson(response, CTBidResponse.class);
        if (this.bidResponse != null) {
            if (this.bidResponse.getTimestamp() > 0L) {
                startTime = this.bidResponse.getTimestamp();
            }
            this.payload = this.bidResponse.getPayload();
            this.adConf = this.bidResponse.getAdconf();
            if (this.eventTracker != null && this.bidResponse != null) {
                this.eventTracker.context = this.bidResponse.getContext();
            }
        }

        // Store the fill frequency configuration for the app and this placement
        FrequencyManager fillManager = FrequencyManager.getInstance();
        // With no adConf nothing here changes, so confs stored earlier stay in force. Each
        // response overwrites the app-wide fill conf, and a null fill conf clears it, which turns
        // off the app request limit in load.
        if (this.adConf != null) {
            FrequencyConf fillConf = this.adConf.getAdFillFrequencyConf();
            fillManager.appFillConf = fillConf;
            if (!TextUtils.isEmpty(this.placementId)) {
                try {
                    fillManager.fillConfMap.put(this.placementId, fillConf);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // The impression conf is stored per placement only. handleBidResponse stores it too for
        // server-to-server responses, but it stores no fill confs.
        FrequencyManager impManager = FrequencyManager.getInstance();
        if (!TextUtils.isEmpty(this.placementId) && this.adConf != null) {
            try {
                impManager.impConfMap.put(this.placementId, this.adConf.getAdImpFrequencyConf());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Only the first seat bid and its first bid are ever used; a missing or empty level at any
        // step is no fill (20002, reason 2).
        if (this.payload == null || this.payload.getSeatBid() == null || this.payload.getSeatBid().isEmpty()
                || ((CTPayloadInfo.SeatBid) this.payload.getSeatBid().get(0)).getBid() == null
                || ((CTPayloadInfo.SeatBid) this.payload.getSeatBid().get(0)).getBid().isEmpty()) {
            reportErrorWithCode(new CTAdError(20002, "no fill, adInfo is null"), 2);
            return false;
        }

        this.bid = (CTPayloadInfo.SeatBid.Bid) ((CTPayloadInfo.SeatBid) this.payload.getSeatBid().get(0)).getBid().get(0);
        if (this.bid == null || TextUtils.isEmpty(this.bid.getAdm())) {
            reportErrorWithCode(new CTAdError(20002, "no fill，adm is null"), 2);
            return false;
        }

        // exp is in seconds: exp 300 with a start time of 1,000,000 ms gives endTime 1,300,000 ms.
        // A zero or negative exp leaves endTime as it was.
        int exp = this.bid.getExp();
        if (exp > 0) {
            this.bid.endTime = exp * 1000L + startTime;
            CartyLogger.info(logPrefix + " expired mLoadStartTime:" + startTime + " exp:" + exp);
        }

        // Checked only after the confs above are stored, so an offline load still updates the
        // frequency settings; reported with reason 7.
        if (!DeviceUtils.isNetworkConnected(DeviceInfo.getInstance().getContext())) {
            reportErrorWithCode(new CTAdError(20003, "network is not connection"), 7);
            return false;
        }

        // Runs after endTime is stamped above, so it judges this response's expiry; reported with
        // reason 25.
        if (AdUtils.isAdExpired(this.bid)) {
            reportErrorWithCode(new CTAdError(20006, "ad expired"), 25);
            return false;
        }
        return true;
    }

    /**
     * reportError always ends the load with fail kind 2. The finer reason code goes only to
     * eventTracker.reportNetworkLoadEnd (event 220), which is skipped when no tracker exists.
     */
    public final void reportErrorWithCode(CTAdError adError, int reason) {
        reportError(adError);
        if (this.eventTracker != null) {
            this.eventTracker.reportNetworkLoadEnd(reason, adError.getErrorMsg());
        }
    }

    /**
     * Starts one load. The checks run in a fixed order: placement impression limit first, then
     * either the server-to-server decode, or the app and placement request limits followed by
     * request validation and the bid request.
     */
    public final void load(AdLoadCallback loadListener) {
        this.loadListener = loadListener;
        this.loadStartTime = System.currentTimeMillis();
        // Each call gets a new id, which keys the event tracker, the log info and the timeout map.
        this.requestId = UUID.randomUUID().toString();
        this.requestInfo = " requestId:" + this.requestId + (this.adRequest == null ? "" : (" placementId:" + this.adRequest.getPlacementId()));

        // Until load runs, eventTracker is null and every event step in this class is skipped.
        this.eventTracker = new AdEventTracker(this.placementId, this.requestId, this.logPrefix);
        this.eventTracker.networkStartTime = this.loadStartTime;
        this.eventTracker.preload = this.isPreload;

        // No response conf exists yet, so null is passed; parseAdm repeats this check with the
        // response's adConf. A hit fails the load with fail kind 3.
        final boolean isPlacementImp = FrequencyManager.getInstance().isPlacementImpLimit(this.placementId, null, this.logPrefix);
        if (isPlacementImp) {
            // Every early failure sends the start event first, so each load records event 200
            // before its end report.
            sendLoadStart();
            onAdLoadFailed(new CTAdError(20002, "placement imp limit"), 3);
        }

        if (isPlacementImp) {
            return;
        } else if (this.isS2s) {
            try {
                String decryptAdmString = AESUtil.decryptString(this.admString);
                CartyLogger.log("loadS2SAd", this.logPrefix + " decryptAdmString:" + decryptAdmString);
                // An empty decrypt result counts as a decrypt error, and handleBidResponse is
                // never entered.
                if (TextUtils.isEmpty(decryptAdmString)) {
                    CTAdError adError = new CTAdError(20007, "s2s admString decrypt error");
                    sendLoadStart();
                    reportError(adError);
                    return;
                }

                this.handleBidResponse(decryptAdmString);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                CTAdError adError = new CTAdError(20007, "parseS2SAd error");
                sendLoadStart();
                reportError(adError);
                return;
            }
        } else {
            FrequencyManager frequencyManager = FrequencyManager.getInstance();
            boolean isReqLimit;
            // The confs and records are read while holding the FrequencyManager monitor.
            synchronized (frequencyManager) {
                boolean appRequestLimit;
                // The app limit applies only once a fill conf has arrived and at least one app
                // record exists; otherwise it is false. appLimitType 1 sets the fill flag, and
                // appLimitTime is in seconds, so 60 becomes 60000 ms for isAdFillLimit.
                if (frequencyManager.appFillConf != null && !frequencyManager.appFillRecords.isEmpty()) {
                    FrequencyConf appConf = frequencyManager.appFillConf;
                    boolean fillLimit = appConf.appLimitType == 1;
                    int limitCount = appConf.appLimitCount;
                    long limitMill = appConf.appLimitTime * 1000L;
                    String message = "[AdFill] " + this.logPrefix + " isAppRequestLimit fillLimit:" + fillLimit
                            + " limitCount:" + limitCount + " limitMill:" + limitMill;
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTFrequencyManager", message);
                    }
                    appRequestLimit = FrequencyManager.isAdFillLimit(frequencyManager.appFillRecords, fillLimit, limitCount,
                            limitMill, this.logPrefix, "appRecord");
                } else {
                    appRequestLimit = false;
                }

                // The same test runs per placement, using the fill conf stored for it and its own
                // record list; an empty placementId skips it.
                boolean placementRequestLimit = false;
                if (!TextUtils.isEmpty(this.placementId)) {
                    FrequencyConf placementConf;
                    try {
                        // A failing map lookup counts as no conf, which disables the placement
                        // limit.
                        placementConf = (FrequencyConf) frequencyManager.fillConfMap.get(this.placementId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        placementConf = null;
                    }
                    List records;
                    if (placementConf != null
                            && (records = (List) frequencyManager.placementFillRecords.get(this.placementId)) != null
                            && !records.isEmpty()) {
                        boolean fillLimit = placementConf.placementLimitType == 1;
                        int limitCount = placementConf.placementLimitCount;
                        long limitMill = placementConf.placementLimitTime * 1000L;
                        String message = "[AdFill] " + this.logPrefix + " isPlacementRequestLimit fillLimit:" + fillLimit
                                + " limitCount:" + limitCount + " limitMill:" + limitMill;
                        if (CartyLogger.isLogEnabled()) {
                            Log.d("CTFrequencyManager", message);
                        }
                        placementRequestLimit = FrequencyManager.isAdFillLimit(records, fillLimit, limitCount, limitMill,
                                this.logPrefix, "placementRecord");
                    }
                }

                String message = "[AdFill] " + this.logPrefix + " isAdRequestLimit appRequestLimit:" + appRequestLimit
                        + " placementRequestLimit:" + placementRequestLimit;
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTFrequencyManager", message);
                }
                // Either limit blocks the load with fail kind 4 before any request is sent.
                isReqLimit = appRequestLimit || placementRequestLimit;
            }

            if (isReqLimit) {
                sendLoadStart();
                onAdLoadFailed(new CTAdError(20002, "ad load failed"), 4);
            }

            if (isReqLimit) {
                return;
            }

            // One start event covers both the validation failures below and the request itself.
            sendLoadStart();

            // Request checks run in order, all with fail kind 2: null request 20000, empty
            // placementId 20001, no network 20003.
            if (this.adRequest == null) {
                this.onAdLoadFailed(new CTAdError(20000, "CTAdRequest params is invalid"), 2);
            } else if (TextUtils.isEmpty(this.adRequest.getPlacementId())) {
                this.onAdLoadFailed(new CTAdError(20001, "placementId is empty"), 2);
            } else if (!DeviceUtils.isNetworkConnected(DeviceInfo.getInstance().getContext())) {
                this.onAdLoadFailed(new CTAdError(20003, "network is not connection"), 2);
            } else {
                if (this.eventTracker != null) {
                    String message = this.eventTracker.adType + " networkLoadStart" + this.eventTracker.logSuffix;
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTEvent", message);
                    }
                    // Event 210 marks the start of the network request and is saved before the bid
                    // request goes out.
                    EventReport networkEvent = this.eventTracker.createEvent(210);
                    AdEventTracker.saveEvent(networkEvent, this.eventTracker.adType);
                }
                // The rest of this load continues through BidResponseCallback, which is handed
                // this loader.
                new BidRequestSender().loadBid(this.adRequest, getAdType(), this.requestId, new BidResponseCallback(this));
                return;
            }

        }
    }

    /**
     * Server-to-server entry point. Unlike parseBidResponse, it catches JSON failures and checks
     * placement and sdk uid against the response. It stores no fill conf, skips the network check
     * and goes on into parseAdm itself.
     */
    public final void handleBidResponse(String adm) {
        long s2sStartTime = System.currentTimeMillis();

        try {
            // On a parse failure bidResponse keeps its earlier value. On a new loader that value
            // is null, so payload stays null and the load ends as no fill.
            this.bidResponse = new Gson().fromJson(adm, CTBidResponse.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (this.bidResponse != null) {
            if (this.bidResponse.getTimestamp() > 0) {
                s2sStartTime = this.bidResponse.getTimestamp();
            }
            this.payload = this.bidResponse.getPayload();
            this.adConf = this.bidResponse.getAdconf();
            FrequencyManager impManager = FrequencyManager.getInstance();
            if (!TextUtils.isEmpty(this.placementId) && this.adConf != null) {
                try {
                    impManager.impConfMap.put(this.placementId, this.adConf.getAdImpFrequencyConf());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The payload bid id replaces the local requestId, and the event tracker's id and log
            // suffix are updated to match, so later events carry the server id.
            if (this.payload != null && !TextUtils.isEmpty(this.payload.getBidid())) {
                this.requestId = this.payload.getBidid();
                this.requestInfo = " requestId:" + this.requestId + (this.adRequest == null ? "" : (" placementId:" + this.adRequest.getPlacementId()));
            }
            if (this.eventTracker != null) {
                this.eventTracker.requestId = this.requestId;
                this.eventTracker.logSuffix = " requestId:" + this.eventTracker.requestId + " placementId:" + this.eventTracker.placementId;
                this.eventTracker.context = this.bidResponse.getContext();
            }
            // Checked only when adConf is present; a response for another placement is rejected
            // with 20007.
            if (this.adConf != null && !TextUtils.equals(this.placementId, this.adConf.getPlacement_uid())) {
                CTAdError adError = new CTAdError(20007, "s2s placementId not match");
                sendLoadStart();
                reportError(adError);
                return;
            }
            // Read the stored SDK uid, creating and saving a new one when none exists
            String sdkUid;
            // Done under the DeviceInfo monitor, so two loaders running this block cannot each
            // generate a uid.
            synchronized (DeviceInfo.getInstance()) {
                if (!TextUtils.isEmpty(DeviceInfo.sdkUid)) {
                    sdkUid = DeviceInfo.sdkUid;
                } else {
                    PrefsManager preferencesHelper = PrefsManager.getInstance();
                    SharedPreferences preferences = preferencesHelper.prefs;
                    // Missing preferences count as no stored value, so a new uid is generated and
                    // handed to putString.
                    String storedUid = preferences == null ? "" : preferences.getString("Y3Rfa2V5X3Nka191aWQ=", "");
                    DeviceInfo.sdkUid = storedUid;
                    if (TextUtils.isEmpty(storedUid)) {
                        DeviceInfo.sdkUid = UUID.randomUUID().toString();
                        PrefsManager.getInstance().putString("Y3Rfa2V5X3Nka191aWQ=", DeviceInfo.sdkUid);
                    }
                    sdkUid = DeviceInfo.sdkUid;
                }
            }
            CTSdkInfo bidSdkInfo = this.bidResponse.getSdk();
            // A mismatch is rejected only when the response has sdk info and a local uid exists; a
            // response without sdk info passes.
            if (bidSdkInfo != null && !TextUtils.isEmpty(sdkUid) && !TextUtils.equals(sdkUid, bidSdkInfo.getSdk_uid())) {
                CTAdError adError = new CTAdError(20007, "s2s sdkUid not match");
                sendLoadStart();
                reportError(adError);
                return;
            }
        }

        // This is the start event for this path. The rejection branches above send their own
        // before returning, and the failures below share this one.
        sendLoadStart();

        // Same first-bid selection as parseBidResponse, but failures here report no separate fail
        // reason.
        if (this.payload == null || this.payload.getSeatBid() == null || this.payload.getSeatBid().isEmpty()
                || ((CTPayloadInfo.SeatBid) this.payload.getSeatBid().get(0)).getBid() == null
                || ((CTPayloadInfo.SeatBid) this.payload.getSeatBid().get(0)).getBid().isEmpty()) {
            CTAdError adError = new CTAdError(20002, "no fill, adInfo is null");
            reportError(adError);
            return;
        }

        this.bid = (CTPayloadInfo.SeatBid.Bid) ((CTPayloadInfo.SeatBid) this.payload.getSeatBid().get(0)).getBid().get(0);
        if (bid == null || TextUtils.isEmpty(bid.getAdm())) {
            CTAdError adError = new CTAdError(20002, "no fill，adm is null");
            reportError(adError);
            return;
        }

        // Same expiry stamping as parseBidResponse, based on the server timestamp or the clock at
        // entry.
        int exp = this.bid.getExp();
        if (exp > 0) {
            this.bid.endTime = exp * 1000L + s2sStartTime;
            CartyLogger.info(logPrefix + " expired mLoadStartTime:" + s2sStartTime + " exp:" + exp);
        }

        if (AdUtils.isAdExpired(this.bid)) {
            CTAdError adError = new CTAdError(20006, "ad expired");
            reportError(adError);
            return;
        }

        this.parseAdm();
    }

    /**
     * Sends a loss notification for the current bid with code 1, then ends the load with fail kind
     * 2. After an outcome has been delivered, a later call still sends the notification; only the
     * listener call is suppressed.
     */
    public final void reportError(CTAdError adError) {
        // 错误上报
        AdTrackingSender.sendLossNotification(bid, eventTracker, 1, "");
        onAdLoadFailed(adError, 2);
    }

    /**
     * Expects bid to be set. Records the parse event, re-checks the impression limit, then
     * branches on mtype: 2 loads the adm as VAST, 4 parses native JSON, 1 is a ready static ad,
     * and anything else fails with 20007.
     */
    public final void parseAdm() {
        if (eventTracker != null) {
            eventTracker.bundleId = bid.getBundle();
            String typeDesc = "";
            int responseAdType;
            int sdkAdType;
            // A type mismatch between request and response only goes into the parse event message;
            // loading continues.
            if (this.adConf != null && (responseAdType = this.adConf.getAd_type()) != (sdkAdType = getAdType())) {
                typeDesc = "sdk request adType and response adType are inconsistent"
                        + " sdkAdType:" + sdkAdType
                        + " response adType:" + responseAdType;
            }
            String message = eventTracker.adType + " parseAd" + eventTracker.logSuffix;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", message);
            }
            EventReport parseEvent = eventTracker.createEvent(230);
            parseEvent.setCf(1);
            if (!TextUtils.isEmpty(typeDesc)) {
                parseEvent.setEmsg(typeDesc);
            }
            AdEventTracker.saveEvent(parseEvent, eventTracker.adType);
        }

        // Now checked with the response's adConf; a hit fails the load with fail kind 3.
        final boolean isLimit = FrequencyManager.getInstance().isPlacementImpLimit(
                this.placementId, this.adConf, this.logPrefix);
        if (isLimit) {
            onAdLoadFailed(new CTAdError(20002, "placement imp limit"), 3);
        }

        if (isLimit) {
            return;
        }

        int mtype = this.bid.getMtype();
        // The timeout is posted before the VAST load starts, so a load that never calls back still
        // ends after 60 seconds. The callback receives this loader and the start time.
        if (mtype == 2) {
            String adm = this.bid.getAdm();
            startTimeout();
            long vastStart = System.currentTimeMillis();
            NativeAdUtils.loadNativeAd(adm, new VastConfigCallback(this, vastStart),
                    bid.getCrid(), DeviceInfo.getInstance().getContext());
        } else if (mtype == 4) {
            try {
                // The adm must be a JSON object with a native object inside; without it the load
                // is no fill.
                JSONObject nativeObj = new JSONObject(this.bid.getAdm()).optJSONObject("native");
                if (nativeObj == null || TextUtils.isEmpty(nativeObj.toString())) {
                    CTAdError adError = new CTAdError(20002, "no fill，adm parse error");
                    reportError(adError);
                    return;
                }
                this.nativeInfo = new Gson().fromJson(nativeObj.toString(), CTAdmNativeInfo.class);

                // Prefer the image of asset 201, fall back to the image of asset 203
                CTAdmNativeInfo.Asset.Img searchImage = null;
                if (nativeInfo != null) {
                    for (Object item : nativeInfo.getAssets()) {
                        CTAdmNativeInfo.Asset asset = (CTAdmNativeInfo.Asset) item;
                        if (201 == asset.getId()) {
                            if (asset.getImg() != null) {
                                searchImage = asset.getImg();
                                break;
                            }
                        }
                    }
                    if (searchImage == null) {
                        for (Object item : nativeInfo.getAssets()) {
                            CTAdmNativeInfo.Asset asset = (CTAdmNativeInfo.Asset) item;
                            if (203 == asset.getId()) {
                                if (asset.getImg() != null) {
                                    searchImage = asset.getImg();
                                    break;
                                }
                            }
                        }
                    }
                }
                this.mainImage = searchImage;

                // An empty asset list ends the load as no fill, leaving mainImage null.
                if (this.nativeInfo == null || this.nativeInfo.getAssets().isEmpty()) {
                    CTAdError adError = new CTAdError(20002, "no fill, native is null");
                    reportError(adError);
                    return;
                }

                this.resource = NativeAdUtils.parseNativeInfo(this.nativeInfo);
                if (this.resource == null) {
                    CTAdError adError = new CTAdError(20002, "no fill, parse assets no matched resource");
                    reportError(adError);
                    return;
                }

                // A missing call to action defaults to GET.
                if (TextUtils.isEmpty(this.resource.callToAction)) {
                    this.resource.callToAction = "GET";
                }

                NativeAdUtils.fillTrackers(bid, this.nativeInfo);

                // Without a video VAST the native ad is static and is dispatched at once with no
                // timeout. Otherwise the VAST is loaded under the same 60-second timeout as mtype
                // 2.
                String vast = this.resource.videoVast;
                if (TextUtils.isEmpty(vast)) {
                    isCreativeReady = true;
                    dispatchLoad();
                    return;
                }

                startTimeout();
                long vastStart = System.currentTimeMillis();
                NativeAdUtils.loadNativeAd(vast, new VastConfigCallback(this, vastStart),
                        bid.getCrid(), DeviceInfo.getInstance().getContext());
            } catch (Throwable e) {
                CTAdError adError = new CTAdError(20002, "no fill，Exception,adm parse error");
                reportError(adError);
            }
        } else if (mtype == 1) {
            // mtype 1 needs no further loading, so it is marked ready and HTML and dispatched
            // directly.
            isCreativeReady = true;
            isHtmlAd = true;
            dispatchLoad();
        } else {
            CTAdError adError = new CTAdError(20007, "ad type error");
            reportError(adError);
        }
    }

    public final void dispatchLoad() {
        // doLoad always runs on the main thread, whichever thread parsed the response.
        ThreadManager.getInstance().runOnMainThread(this::doLoad);
    }

    public abstract void doLoad();

    public abstract String getAdLogPrefix();

    /**
     * Compared with the response's ad_type in parseAdm and sent with the bid request.
     */
    public abstract int getAdType();

    /**
     * Posts onTimeout 60,000 ms ahead and records it under the current requestId, holding the same
     * monitor that onTimeout uses to clear it.
     */
    public final synchronized void startTimeout() {
        Runnable loadTimeoutTask = this::onTimeout;
        ThreadManager.getInstance().handler.postDelayed(loadTimeoutTask, 60000L);
        timeoutTasks.put(requestId, loadTimeoutTask);
    }

    /**
     * Records event 200 with status 1 for preloads and 0 otherwise; does nothing before load
     * creates the tracker.
     */
    public final void sendLoadStart() {
        if (this.eventTracker != null) {
            String message = this.eventTracker.adType + " adLoadStart" + this.eventTracker.logSuffix;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", message);
            }
            EventReport startEvent = this.eventTracker.createEvent(200);
            startEvent.setCf(this.eventTracker.preload ? 1 : 0);
            AdEventTracker.saveEvent(startEvent, this.eventTracker.adType);
        }
    }

    /**
     * Clears the timeout entry for the current requestId under the lock. Then, on the main thread,
     * it sends a 402 error notification with vastConfig and ends the load with 20004. If an outcome
     * was already delivered, only the notifications go out.
     */
    public final void onTimeout() {
        synchronized (this) {
            Runnable loadTimeoutTask = (Runnable) this.timeoutTasks.get(this.requestId);
            if (loadTimeoutTask != null) {
                ThreadManager.getInstance().handler.removeCallbacks(loadTimeoutTask);
            }
            this.timeoutTasks.remove(this.requestId);
        }
        ThreadManager.getInstance().runOnMainThread((new Runnable() {
            public void run() {
                AdTrackingSender.sendErrorNotification("402", vastConfig);
                reportError(new CTAdError(20004, "ad parse timeout"));
            }
        }));
    }

    /**
     * Delivers success once. The load-end event carries status 1 and the elapsed ms since load,
     * e.g. 1500. ad is set on the main thread just before the listener runs, so the listener
     * already sees it.
     */
    public final void onAdLoaded(ICTAd ad) {
        if (this.callbackCalled.compareAndSet(false, true)) {
            CartyLogger.log(StringUtils.joinStrings(new StringBuilder(), this.logPrefix, " adLoadEnd status success"), this.requestInfo);
            if (this.eventTracker != null) {
                long loadTime = System.currentTimeMillis() - this.loadStartTime;
                this.eventTracker.reportAdLoadEnd(1, (int) loadTime, (String) null);
            }

            ThreadManager.getInstance().runOnMainThread(() -> {
                this.ad = ad;
                if (loadListener != null) {
                    loadListener.onLoaded(adImpl);
                }
            });
        } else if (CartyLogger.isLogEnabled()) {
            Log.e("CartySDK", this.logPrefix + "ad load success but already callback " + this.requestInfo);
        }
    }

    /**
     * Delivers failure once. failKind becomes the load-end status: 2 for general errors, 3 for
     * impression limits, 4 for request limits. The listener is called on the main thread.
     */
    public final void onAdLoadFailed(CTAdError error, int failKind) {
        if (this.callbackCalled.compareAndSet(false, true)) {
            String description = this.logPrefix + "adLoadEnd status fail"
                    + " code:" + error.getErrorCode()
                    + " errorMsg:" + error.getErrorMsg();
            CartyLogger.log(description, this.requestInfo);

            if (this.eventTracker != null) {
                String errDes = error.getErrorMsg();
                long loadTime = System.currentTimeMillis() - this.loadStartTime;
                this.eventTracker.reportAdLoadEnd(failKind, (int) loadTime, errDes);
            }

            ThreadManager.getInstance().runOnMainThread(() -> {
                if (loadListener != null) {
                    loadListener.onLoadFailed(error);
                }
            });
        } else if (CartyLogger.isLogEnabled()) {
            Log.e("CartySDK", this.logPrefix + "ad load failed but already callback " + this.requestInfo);
        }
    }

}
