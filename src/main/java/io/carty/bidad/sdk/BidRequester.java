/*
 * Sends a bid request for one placement. requestBid moves the work onto the shared ThreadManager
 * executor. sendBidRequest then resolves the endpoint, builds a CTBidApi body from the ad request
 * plus SDK, app, device, source, regulation and user info, serialises it with Gson and posts it.
 * The resolved endpoint is cached in the static PrivacyPolicy.appKey, so later calls skip
 * resolution. The response goes through BidHttpCallback, which logs it and hands it to the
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

import java.util.ArrayList;

public final class BidRequester extends HttpCallbacks {
    public BidRequester() {
    }

    public final void requestBid(CTAdRequest config, String pid, AdResponseHandler ctAdResponse) {
        // The pid argument becomes the request id in the body, and the network and JSON work runs
        // off the calling thread.
        ThreadManager.getInstance().executor.execute(() -> sendBidRequest(ctAdResponse, config, pid));
    }

    public final void sendBidRequest(ResultCallback2 callback, CTAdRequest config, String requestId) {
        // The endpoint is resolved only while the cached value is empty. The bid API from the open
        // response is tried first, then a fallback chosen by the test-mode log property.
        if (TextUtils.isEmpty(PrivacyPolicy.appKey)) {
            CTOpenResponse openResponse = OpenManager.getInstance().openResponse;
            String api = openResponse == null ? "" : openResponse.getBidApi();
            if (!TextUtils.isEmpty(api)) {
                PrivacyPolicy.appKey = api;
            } else {
                AppEnvironment.getInstance();
                // If the CartySDKTestMode tag is loggable, the plain HTTP test endpoint is used;
                // otherwise the HTTPS production endpoint is used.
                if (LogUtils.isLoggable("CartySDKTestMode")) {
                    PrivacyPolicy.appKey = "http://test.bidserver.example/sdk/bid";
                } else {
                    PrivacyPolicy.appKey = "https://bidserver.example/sdk/bid";
                }
            }
        }
        String url = PrivacyPolicy.appKey;

        final String TAG = "CTBidHttpRequest";
        String format = "CTBidHttpRequest url: " + url;
        if (CartyLogger.isLogEnabled()) {
            Log.d(TAG, format);
        }
        // The task is marked encrypted and compressed and sent as POST, and the gzip headers added
        // below match the compressed flag.
        StringRequestTask task = new StringRequestTask(url, new BidHttpCallback(this, callback));
        task.encrypted = true;
        task.compressed = true;
        task.method = "POST";
        String params = "";
        try {
            CTBidApi request = new CTBidApi();
            CTSdkInfo sdk = CTSdkInfo.create();
            CTPlacementInfo placement = new CTPlacementInfo();
            // Placement id, width and height are the only values taken from the caller's ad
            // request; every other section is built from SDK-side state.
            placement.setPlacementUid(config.getPlacementId());
            placement.setW(config.getWidth());
            placement.setH(config.getHeight());
            CTAppInfo app = CTAppInfo.create();
            CTDeviceInfo device = CTDeviceInfo.create();
            CTImpInfo imp = new CTImpInfo();
            CTSourceInfo source = CTSourceInfo.create();
            CTRegsInfo regs = CTRegsInfo.create();
            CTUserInfo user = CTUserInfo.createWithConsent();
            request.setId(requestId);
            request.setSdk(sdk);
            request.setPlacement(placement);
            request.setApp(app);
            request.setDevice(device);
            // The request always carries exactly one impression, a freshly constructed default
            // CTImpInfo.
            ArrayList<CTImpInfo> imps = new ArrayList<>();
            imps.add(imp);
            request.setImp(imps);
            request.setSource(source);
            request.setRegs(regs);
            request.setUser(user);
            params = new Gson().toJson(request);
            CartyLogger.logLong(TAG, "CTBidHttpRequest requestParams: " + params);
        } catch (Throwable th) {
            th.printStackTrace();
            params = "";
        }

        task.setBody(params)
                .addHeader("Content-Type", "text/plain; charset=utf-8")
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Content-Encoding", "gzip")
                .execute();
    }
}
