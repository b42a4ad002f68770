/*
 * Sends a reward callback to the ad server for a placement. requestReward resolves the endpoint
 * once, caches it in ServerUrls.rewardCallbackUrl and hands the work to a cached thread pool. There
 * postRewardRequest uses Gson to serialize SDK, app, device and placement data, plus optional
 * context and opportunity data. It sends them as a POST with the encrypted and decryptResponse flags set, and
 * RewardHttpCallback handles the reply.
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

/**
 * 激励回调请求
 */
public final class RewardRequester extends HttpCallbackDispatcher {

    public final void requestReward(CTAdRequest adRequest,
                                   JsonObject context,
                                   CTOpportunityInfo opportunity){
        // A null request is dropped without a trace; nothing is sent.
        if (adRequest == null) {
            return;
        }
        // Endpoint precedence: a cached value stays for the life of the process; otherwise the
        // config response's reward callback URL is used; otherwise a test or production default is
        // picked by the test-mode flag. A null config response counts as an empty URL.
        if (TextUtils.isEmpty(ServerUrls.rewardCallbackUrl)) {
            CTOpenResponse response = CTOpenManager.getInstance().response;
            String callbackUrl = response == null ? "" : response.getReward_callback_api();
            if (!TextUtils.isEmpty(callbackUrl)) {
                ServerUrls.rewardCallbackUrl = callbackUrl;
            } else {
                DeviceInfo.getInstance();
                boolean isDebug = LogUtil.isLoggable("CartySDKTestMode");
                if (isDebug) {
                    ServerUrls.rewardCallbackUrl = "http://test.adserver.example/reward/callback";
                } else {
                    ServerUrls.rewardCallbackUrl = "https://adserver.example/reward/callback";
                }
            }
        }

        String url = ServerUrls.rewardCallbackUrl;
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTRewardHttpRequest", "CTRewardHttpRequest url：" + url);
        }

        // The URL is captured now, so later changes to rewardCallbackUrl don't affect this request, and
        // the network call never runs on the caller's thread.
        ThreadManager.getInstance().cachedPool.execute(() -> postRewardRequest(url,adRequest,context,opportunity));
    }

    public final void postRewardRequest(String url,
                                   CTAdRequest adRequest,
                                   JsonObject context,
                                   CTOpportunityInfo opportunity) {

        CommonRequest httpRequest = new StringRequestTask(url,new RewardHttpCallback());
        httpRequest.encrypted = true;
        httpRequest.decryptResponse = true;
        httpRequest.method = "POST";
        
        String requestBody;
        try {
            CTRewardApi rewardRequest = new CTRewardApi();
            CTSdkInfo sdk = CTSdkInfo.newSdkInfo();
            
            CTPlacementInfo placement = new CTPlacementInfo();
            placement.setPlacement_uid(adRequest.getPlacementId());
            
            CTAppInfo app = CTAppInfo.newAppInfo();
            
            CTDeviceInfo device = CTDeviceInfo.newDeviceInfo();

            rewardRequest.setSdk(sdk);
            rewardRequest.setPlacement(placement);
            rewardRequest.setApp(app);
            rewardRequest.setDevice(device);
            if (context != null) {
                rewardRequest.setContext(context);
            }
                
            if (opportunity != null) {
                rewardRequest.setOpportunity(opportunity);
            }
            Gson gson = new Gson();
            requestBody = gson.toJson(rewardRequest);
            CartyLogger.logLong("CTRewardHttpRequest", "CTRewardHttpRequest requestParams: " + requestBody);
        } catch (Throwable t) {
            t.printStackTrace();
            requestBody = "";
        }

        // The gzip Content-Encoding header makes HttpUrlHelper compress the body, and
        // the body is labelled as UTF-8 plain text.
        httpRequest
                .setBody(requestBody)
                .addHeader("Content-Type","text/plain; charset=utf-8")
                .addHeader("Content-Encoding","gzip")
                .addHeader("Accept-Encoding","gzip")
                .execute();
    }
}
