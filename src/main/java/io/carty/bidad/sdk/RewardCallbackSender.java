/*
 * Sends a reward callback to a server: send resolves the target URL once, caches it in
 * PrivacyPolicy.appName, then hands the work to the shared executor. post builds a CTRewardApi
 * body from SDK, app, device and placement info plus optional context and opportunity data,
 * serializes it with Gson, and sends it as an encrypted, compressed POST whose result goes to a
 * RewardHttpCallback.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.internal.network.api.CTRewardApi;
import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTOpportunityInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPlacementInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;
import io.carty.bidad.sdk.openapi.CTAdRequest;

public final class RewardCallbackSender extends HttpCallbacks {

    /**
     * 发送激励回调到后台服务
     * 该方法负责构造激励回调请求并发送到指定的 API 地址
     *
     * @param adRequest 广告请求信息，包含广告单元ID等信息
     *                  用于标识本次请求所属的广告
     * @param jsonObject request context imap data
     * @param opportunityInfo request opportunityInfo
     */
    public void send(CTAdRequest adRequest, JsonObject jsonObject, CTOpportunityInfo opportunityInfo) {
        if (adRequest == null) {
            // 当请求参数为空时，直接返回，不进行任何操作
            return;
        }

        // 如果回调地址为空，优先使用服务端下发的地址，否则使用默认地址
        if (TextUtils.isEmpty(PrivacyPolicy.appName)) {
            // Resolution order is the server-provided reward callback API from the open response,
            // then a test-mode or production default chosen by the CartySDKTestMode config flag.
            // Once set, later calls reuse the cached value and skip this block.
            CTOpenResponse openResponse = OpenManager.getInstance().openResponse;
            String customUrl = openResponse == null ? "" : openResponse.getRewardCallbackApi();
            if (!TextUtils.isEmpty(customUrl)) {
                PrivacyPolicy.appName = customUrl;
            } else {
                // Its return value is unused; the call comes before the config read.
                AppEnvironment.getInstance();
                if (ConfigUtils.getBoolean("CartySDKTestMode")) {
                    PrivacyPolicy.appName = "http://staging.example/reward/callback";
                } else {
                    PrivacyPolicy.appName = "https://callback.example/reward/callback";
                }
            }
        }
        // 获取激励回调的目标URL
        final String url = PrivacyPolicy.appName;

        if (CartyLogger.isLogEnabled()) {
            Log.d("CTRewardHttpRequest", "CTRewardHttpRequest url\uff1a" + url);
        }

        // 在线程池中执行网络请求
        ThreadManager.getInstance().executor.execute(() ->
                // 执行实际的POST请求发送
                post(url, adRequest, jsonObject, opportunityInfo)
        );
    }

    /**
     * 执行实际的HTTP请求发送
     * 该方法负责构造请求参数和发送HTTP请求
     *
     * @param url      请求的目标URL地址
     * @param adRequest 广告请求信息
     */
    public void post(String url, CTAdRequest adRequest, JsonObject jsonObject, CTOpportunityInfo opportunityInfo) {
        // 构造请求
        ResultCallback2 output = new RewardHttpCallback();
        HttpRequest request = new StringRequestTask(url, output);
        // These flags are set alongside the gzip encoding headers added below, before the body is
        // attached.
        request.encrypted = true;
        request.compressed = true;

        request.method = "POST";
        String requestParams;
        try {
            CTRewardApi openRewardApi = new CTRewardApi();

            CTSdkInfo sdkInfo = CTSdkInfo.create();
            CTPlacementInfo placementInfo = new CTPlacementInfo();
            // Only the placement id from the request is copied into the body; other request fields
            // are not sent.
            placementInfo.setPlacementUid(adRequest.getPlacementId());
            CTAppInfo appInfo = CTAppInfo.create();
            CTDeviceInfo deviceInfo = CTDeviceInfo.create();

            openRewardApi.setSdk(sdkInfo);
            openRewardApi.setPlacement(placementInfo);
            openRewardApi.setApp(appInfo);
            openRewardApi.setDevice(deviceInfo);
            // A null context or opportunity is left unset in the API object rather than set to
            // null.
            if (jsonObject != null) {
                openRewardApi.setContext(jsonObject);
            }
            if (opportunityInfo != null) {
                openRewardApi.setOpportunity(opportunityInfo);
            }
            Gson gson1 = new Gson();
            requestParams = gson1.toJson(openRewardApi);
            CartyLogger.logLong("CTRewardHttpRequest", "CTRewardHttpRequest requestParams: " + requestParams);
        } catch (Throwable e) {
            e.printStackTrace();
            // If building or serializing fails, the request is still sent with an empty body.
            requestParams = "";
        }
        // 设置请求体与请求头并执行请求
        request.setBody(requestParams)
                .addHeader("Content-Type", "text/plain; charset=utf-8")
                .addHeader("Content-Encoding", "gzip")
                .addHeader("Accept-Encoding", "gzip")
                .execute();
    }
}
