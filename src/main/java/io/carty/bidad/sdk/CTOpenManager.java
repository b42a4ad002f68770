/*
 * Fetches the SDK's open configuration on a worker thread. It first restores the last saved
 * response from shared preferences, so the manager can already report a complete state before the
 * network answers. It then sends a gzip-compressed POST carrying SDK, app and device info. The
 * endpoint is chosen once per process and kept in ServerUrls.openApiUrl. The reply is handed to
 * an OpenInitCallback built with this manager and the start value, through an OpenHttpCallback
 * that wraps an OpenRequest.
 */
package io.carty.bidad.sdk;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.carty.bidad.sdk.internal.network.api.CTOpenApi;
import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;

public final class CTOpenManager {

    private static final String TAG = "CTOpenManager";

    /**
     * State value meaning a usable response is held. It is set here only when a cached response
     * parses to a non-null object.
     */
    private static final int STATE_COMPLETE = 2;

    public int state;
    public CTOpenResponse response;

    public static volatile CTOpenManager instance;

    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a partly built
     * instance, and the lock is taken only while the instance is still null.
     */
    public static CTOpenManager getInstance() {
        if (instance == null) {
            synchronized (CTOpenManager.class) {
                if (instance == null) {
                    instance = new CTOpenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Moves the preference read, JSON work and request onto the ThreadManager executor, so the
     * caller's thread never blocks; start reaches the callback unchanged.
     */
    public final void requestAsync(long start) {
        ThreadManager.getInstance()
                .executor.execute(() -> requestOpenApi(start));
    }

    public final void requestOpenApi(long start) {
        SharedPreferences preferences = PrefsManager.getInstance().prefs;
        String response = preferences != null ? preferences.getString("key_ct_open_response", "") : "";
        CartyLogger.logLong(TAG, "sp response:" + response);
        // A missing or empty cached value skips parsing. A corrupt value is caught and printed,
        // leaving response and state as they were; the network request below is sent in every
        // case.
        if (!TextUtils.isEmpty(response)) {
            try {
                this.response = new Gson().fromJson(response, CTOpenResponse.class);
                if (this.response != null) {
                    this.state = STATE_COMPLETE;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        OpenInitCallback callback = new OpenInitCallback(this, start);
        OpenRequest openRequest = new OpenRequest();
        // The URL is resolved only while unset, so every later call reuses the first choice even
        // if the CartySDKTestMode log tag changes.
        if (TextUtils.isEmpty(ServerUrls.openApiUrl)) {
            DeviceInfo.getInstance();
            if (LogUtil.isLoggable("CartySDKTestMode")) {
                ServerUrls.openApiUrl = "http://test01-ssp-engine.devhost.example/api/open";
            } else {
                ServerUrls.openApiUrl = "https://ssp-engine.adsdk.example/api/open";
            }
        }
        String url = ServerUrls.openApiUrl;
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTOpenHttpRequest", "CTOpenHttpRequest url: " + url);
        }
        CommonRequest request = new StringRequestTask(url, new OpenHttpCallback(openRequest, callback));
        request.encrypted = true;
        request.decryptResponse = true;
        request.method = "POST";
        // If building or serializing the request body throws, an empty body is sent rather than
        // dropping the request.
        String params;
        try {
            CTOpenApi api = new CTOpenApi();
            api.setSdk(CTSdkInfo.newSdkInfo());
            api.setApp(CTAppInfo.newAppInfo());
            api.setDevice(CTDeviceInfo.newDeviceInfo());
            params = new Gson().toJson(api);
            CartyLogger.logLong("CTOpenHttpRequest", "CTOpenHttpRequest requestParams: " + params);
        } catch (Throwable e) {
            e.printStackTrace();
            params = "";
        }
        // The gzip Content-Encoding header makes HttpUrlHelper compress the body.
        request.setBody(params)
                .addHeader("Content-Type", "text/plain; charset=utf-8")
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Content-Encoding", "gzip")
                .execute();
    }
}
