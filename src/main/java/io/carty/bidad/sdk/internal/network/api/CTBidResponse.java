/*
 * Receives a bid reply that Gson fills from JSON using the SerializedName keys, and exposes each
 * part through a getter and setter without checks. A missing key leaves an object field null and a
 * number at zero, so a caller of getCode or getTimestamp cannot tell an absent value from a real
 * zero.
 */
package io.carty.bidad.sdk.internal.network.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;

import java.io.Serializable;

public class CTBidResponse implements Serializable {
    @SerializedName("code")
    private int code;
    @SerializedName("timestamp")
    private long timestamp;
    /**
     * Kept as a raw JsonObject, so its contents are never mapped to typed fields and reach callers
     * as a Gson tree.
     */
    @SerializedName("context")
    private JsonObject context;
    @SerializedName("sdk")
    private CTSdkInfo sdk;
    @SerializedName("adconf")
    private CTAdConfInfo adconf;
    @SerializedName("payload")
    private CTPayloadInfo payload;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public JsonObject getContext() {
        return context;
    }

    public void setContext(JsonObject context) {
        this.context = context;
    }

    public CTSdkInfo getSdk() {
        return sdk;
    }

    public void setSdk(CTSdkInfo sdk) {
        this.sdk = sdk;
    }

    public CTAdConfInfo getAdconf() {
        return adconf;
    }

    public void setAdconf(CTAdConfInfo adconf) {
        this.adconf = adconf;
    }

    public CTPayloadInfo getPayload() {
        return payload;
    }

    public void setPayload(CTPayloadInfo payload) {
        this.payload = payload;
    }

}
