/*
 * Builds and sends the SDK's bid request for one ad placement. loadBid moves the work onto the
 * shared cached thread pool. sendBidRequest then settles the bid endpoint, which is kept in
 * ServerUrls.bidApiUrl after the first call. It serializes a CTBidApi tree of sdk, placement,
 * app, device, impression, source, regs and user info to JSON, and posts it as an encrypted,
 * response-decrypting POST. The reply goes to a BidHttpCallback that holds both this dispatcher and the
 * caller's callback.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.carty.bidad.sdk.internal.network.api.CTBidApi;
import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTImpInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPlacementInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTRegsInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSourceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTUserInfo;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTGlobalSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BidRequestSender extends HttpCallbackDispatcher {

    /**
     * Returns at once: the network work runs on ThreadManager's cached pool, and the result
     * reaches bidCallback through sendBidRequest's HTTP callback.
     */
    public final void loadBid(CTAdRequest request, int adType, String requestId, BidResponseCallback bidCallback) {
        final ThreadManager threadManager = ThreadManager.getInstance();
        Runnable runnable;
        if ((runnable = () -> sendBidRequest(bidCallback, request, adType, requestId)) == null) {
            return;
        }
        threadManager.cachedPool.execute(runnable);
    }

    /**
     * The endpoint is chosen in this order: a non-empty value already in
     * ServerUrls.bidApiUrl, then the bid_api from the open response, then a test or
     * production endpoint picked by the "CartySDKTestMode" log tag. Whichever wins is stored, so
     * later calls skip this lookup.
     */
    public final void sendBidRequest(HttpCallback callback, CTAdRequest request, final int adType, String requestId) {
        String bidAPI;
        if (TextUtils.isEmpty(ServerUrls.bidApiUrl)) {
            CTOpenResponse openResponse;
            // With no open response yet, bidAPI is treated as empty, so control falls through to
            // the built-in endpoints.
            if ((openResponse = CTOpenManager.getInstance().response) == null) {
                bidAPI = "";
            } else {
                bidAPI = openResponse.getBid_api();
            }

            if (!TextUtils.isEmpty(bidAPI)) {
                ServerUrls.bidApiUrl = bidAPI;
            } else {
                // The environment is initialized before the test-mode log check that picks between
                // the two built-in endpoints.
                DeviceInfo.getInstance();
                if (LogUtil.isLoggable("CartySDKTestMode")) {
                    ServerUrls.bidApiUrl = "http://test01-ssp-engine.example/sdk/bid";
                } else {
                    ServerUrls.bidApiUrl = "https://ssp-engine.example/sdk/bid";
                }
            }
        }

        final String url = ServerUrls.bidApiUrl;
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTBidHttpRequest", "CTBidHttpRequest url: " + url);
        }
        CommonRequest requestTask;
        (requestTask = new StringRequestTask(url, new BidHttpCallback(this, callback))).encrypted = true;
        requestTask.decryptResponse = true;
        requestTask.method = "POST";
        String body;
        try {
            CTBidApi api = new CTBidApi();
            CTSdkInfo sdkInfo = CTSdkInfo.newSdkInfo();
            CTPlacementInfo placementInfo = new CTPlacementInfo();
            placementInfo.setPlacement_uid(request.getPlacementId());
            placementInfo.setAd_type(adType);
            placementInfo.setW(request.getWidth());
            placementInfo.setH(request.getHeight());

            // Custom settings are merged with global values first and placement values second, so
            // on a shared key putAll lets the placement value win. For example, global {a:1,b:2}
            // and placement {b:3} give ext {a:1,b:3}. A failure here is caught, so the request
            // still goes out without ext.
            try {
                Map<String, Object> settingMap = new HashMap<>();

                Map<String, Serializable> customSettings = CTGlobalSettings.getInstance().getCustomSettings();
                Map<String, Map<String, Serializable>> placementCustomSettings = CTGlobalSettings.getInstance().getPlacementCustomSettings();
                if (customSettings != null && !customSettings.isEmpty()) {
                    settingMap.putAll(customSettings);
                }

                if (placementCustomSettings != null && placementCustomSettings.get(request.getPlacementId()) != null) {
                    Map<String, Serializable> thisPlacementCustomSettings = placementCustomSettings.get(request.getPlacementId());
                    if (thisPlacementCustomSettings != null && !thisPlacementCustomSettings.isEmpty()) {
                        settingMap.putAll(thisPlacementCustomSettings);
                    }
                }

                // ext stays unset when both maps are null or empty, so no empty object is
                // serialized.
                if (!settingMap.isEmpty()) {
                    placementInfo.setExt(settingMap);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            CTAppInfo appInfo = CTAppInfo.newAppInfo();
            CTDeviceInfo deviceInfo = CTDeviceInfo.newDeviceInfo();
            CTImpInfo impInfo;
            (impInfo = new CTImpInfo()).setBidfloor(request.getBidFloor());
            CTSourceInfo sourceInfo = CTSourceInfo.newSourceInfo();
            CTRegsInfo regsInfo = CTRegsInfo.newRegsInfo();
            CTUserInfo userInfo = CTUserInfo.newUserInfo();

            // requestId becomes the top-level id of the bid payload. Only one impression, carrying
            // the request's bid floor, is ever sent.
            api.setId(requestId);
            api.setSdk(sdkInfo);
            api.setPlacement(placementInfo);
            api.setApp(appInfo);
            api.setDevice(deviceInfo);
            ArrayList<CTImpInfo> impInfoList = new ArrayList<>();
            impInfoList.add(impInfo);
            api.setImp(impInfoList);
            api.setSource(sourceInfo);
            api.setRegs(regsInfo);
            api.setUser(userInfo);

            Gson gson = new Gson();
            body = gson.toJson(api);
            CartyLogger.logLong("CTBidHttpRequest", "CTBidHttpRequest requestParams: " + body);
        } catch (Throwable e) {
            e.printStackTrace();
            body = "";
        }
        // addHeader skips empty values, and each call returns the same task, so the chain ends by
        // executing it.
        requestTask
                .setBody(body)
                .addHeader("Content-Type", "text/plain; charset=utf-8")
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Content-Encoding", "gzip")
                .execute();
    }
}
