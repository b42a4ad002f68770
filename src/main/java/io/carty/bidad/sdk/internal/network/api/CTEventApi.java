/*
 * Groups what is sent with a batch of events: the suuid, the sdk, app and device info, a time
 * value and a list of AdEvent entries under the key cb. Gson maps each field to the JSON key in
 * its annotation, and the bean adds no validation or defaults.
 */
package io.carty.bidad.sdk.internal.network.api;

import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.AdEvent;
import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class CTEventApi implements Serializable {
    @SerializedName("suuid")
    private String suuid;
    @SerializedName("sdk")
    private CTSdkInfo sdk;
    @SerializedName("app")
    private CTAppInfo app;
    @SerializedName("device")
    private CTDeviceInfo device;
    /**
     * A primitive, so unlike the object fields it is never null and is written as 0 when it is
     * never set.
     */
    @SerializedName("time")
    private long time;
    /**
     * setCb keeps the caller's list rather than a copy, so entries added to it afterwards go out
     * with this object.
     */
    @SerializedName("cb")
    private ArrayList<AdEvent> cb;

    public String getSuuid() {
        return suuid;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    public CTSdkInfo getSdk() {
        return sdk;
    }

    public void setSdk(CTSdkInfo sdk) {
        this.sdk = sdk;
    }

    public CTAppInfo getApp() {
        return app;
    }

    public void setApp(CTAppInfo app) {
        this.app = app;
    }

    public CTDeviceInfo getDevice() {
        return device;
    }

    public void setDevice(CTDeviceInfo device) {
        this.device = device;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ArrayList<AdEvent> getCb() {
        return cb;
    }

    public void setCb(ArrayList<AdEvent> cb) {
        this.cb = cb;
    }
}
