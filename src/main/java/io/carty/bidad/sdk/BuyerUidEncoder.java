/*
 * Builds an encrypted identifier string from SDK, app, device and source details: the four info
 * objects go into a CTBidApi, Gson turns it into JSON and AESUtil encrypts that text.
 * encryptBuyerUid is static and needs no instance; the double-checked getInstance only supplies a
 * shared object.
 */
package io.carty.bidad.sdk;

import com.google.gson.Gson;

import io.carty.bidad.sdk.internal.common.util.AESUtil;
import io.carty.bidad.sdk.internal.network.api.CTBidApi;
import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSourceInfo;

public final class BuyerUidEncoder {
    public static BuyerUidEncoder instance;

    public static BuyerUidEncoder getInstance() {
        if (instance == null) {
            synchronized (BuyerUidEncoder.class) {
                if (instance == null) {
                    instance = new BuyerUidEncoder();
                }
            }
        }
        return instance;
    }

    public static String encryptBuyerUid() {
        try {
            long startTime = System.currentTimeMillis();
            CTBidApi bidApi = new CTBidApi();
            bidApi.setSdk(CTSdkInfo.newSdkInfo());
            bidApi.setApp(CTAppInfo.newAppInfo());
            bidApi.setDevice(CTDeviceInfo.newDeviceInfo());
            bidApi.setSource(CTSourceInfo.newSourceInfo());
            Gson gson = new Gson();
            String json = gson.toJson(bidApi);
            CartyLogger.logLong("CTS2SManager", "buyerUid: " + json);
            String buyerUid = AESUtil.encryptString(json);
            // The logged duration covers building, serialising and encrypting.
            CartyLogger.logLong("CTS2SManager", "encryptBuyerUid: " + buyerUid + " duration:" + (System.currentTimeMillis() - startTime));
            return buyerUid;
        }
        catch (Throwable e) {
            e.printStackTrace();
            // Any failure yields an empty string instead of an exception, so callers must handle
            // an empty value.
            return "";
        }
    }
}
