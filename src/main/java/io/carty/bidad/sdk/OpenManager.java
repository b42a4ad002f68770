/*
 * Runs the SDK's open handshake on a background thread. It first loads the open response stored
 * under a fixed key in the local key-value store, so openResponse and status are usable before the
 * network answers. It then posts an AES-encrypted JSON description of the SDK, app and device to
 * the open endpoint. The reply goes to OpenHttpCallback, which pairs an OpenRequest dispatcher
 * with an OpenInitCallback holding this manager and the start time.
 */
package io.carty.bidad.sdk;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.carty.bidad.sdk.internal.network.api.CTOpenApi;
import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;

public final class OpenManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile OpenManager instance;
    public CTOpenResponse openResponse;
    /**
     * Stays 0 until a stored response parses, then becomes 2; nothing here sets any other value.
     */
    public int status;

    public static OpenManager getInstance() {
        if (instance == null) {
            synchronized (OpenManager.class) {
                if (instance == null) {
                    instance = new OpenManager();
                }
            }
        }
        return instance;
    }

    /***
     * 在线程池中发起 open 请求
     * @param startTime 发起请求时间戳
     */
    public void initAsync(final long startTime) {
        ThreadManager.getInstance().executor.execute(() -> performInit(startTime));
    }

    public void performInit(final long startTime) {
        // 读取缓存的 open 响应
        String key = "key_ct_open_response";
        String cacheResponse;
        // Without a store, cacheResponse is empty and the cache step is skipped.
        if (StoreHolder.store != null && !TextUtils.isEmpty(key)) {
            CacheStore store = StoreHolder.store;
            // The DAO is created lazily and kept on the shared store for later callers.
            if (store.keyValueDao == null) {
                store.keyValueDao = new KeyValueDao(store.database);
            }
            KeyValueDao dao = store.keyValueDao;
            KeyValueEntry entry = null;
            Cursor cursor = null;
            try {
                // Looks up the row whose key column equals the key, limited to one result.
                cursor = dao.db.query(dao.tableName, null, dao.keyColumn.concat("=?"), new String[]{key}, null, null, null, "1");
                if (cursor.moveToNext()) {
                    entry = (KeyValueEntry) dao.fromCursor(cursor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DbUtils.closeCursor(cursor);
            }
            cacheResponse = entry == null ? null : entry.value;
        } else {
            cacheResponse = "";
        }
        if (!TextUtils.isEmpty(cacheResponse)) {
            try {
                openResponse = new Gson().fromJson(cacheResponse, CTOpenResponse.class);
                // A stored response that fails to parse is only logged, and openResponse and
                // status keep what they had.
                if (openResponse != null) {
                    status = 2;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        OpenInitCallback openCallback = new OpenInitCallback(this, startTime);
        OpenRequest httpCallbacks = new OpenRequest();

        // The endpoint is resolved once and kept in PrivacyPolicy.openUrl; prepare() runs before
        // the test-mode flag is read.
        if (TextUtils.isEmpty(PrivacyPolicy.openUrl)) {
            SdkEnvironment.prepare();
            if (FeatureFlags.isEnabled("CartySDKTestMode")) {
                PrivacyPolicy.openUrl = "http://test01-ssp-engine.dev.example/api/open";
            } else {
                PrivacyPolicy.openUrl = "https://ssp-engine.ads.example/api/open";
            }
        }

        final String url = PrivacyPolicy.openUrl;
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTOpenHttpRequest", "CTOpenHttpRequest url: " + url);
        }

        HttpRequest httpRequest = new StringRequestTask(url, new OpenHttpCallback(httpCallbacks, openCallback));
        // Must come before setBody below, which encrypts only when this flag is already set.
        httpRequest.encrypted = true;//开启AES加密
        httpRequest.enabled = true;
        httpRequest.method = "POST";

        String requestBody = "";
        try {
            CTOpenApi rq = new CTOpenApi();

            CTSdkInfo sdkInfo = CTSdkInfo.create();

            CTAppInfo ctAppInfo = CTAppInfo.create();

            CTDeviceInfo ctDeviceInfo = CTDeviceInfo.create();

            rq.setSdk(sdkInfo);
            rq.setApp(ctAppInfo);
            rq.setDevice(ctDeviceInfo);

            String body = new Gson().toJson(rq);
            CartyLogger.logLong("CTOpenHttpRequest", "CTOpenHttpRequest requestParams: " + body);

            requestBody = body;
        } catch (Throwable e) {
            e.printStackTrace();
        }


        httpRequest.setBody(requestBody)
                .addHeader("Content-Type", "text/plain; charset=utf-8")
                //压缩配置
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Content-Encoding", "gzip")
                .execute();


    }

}
