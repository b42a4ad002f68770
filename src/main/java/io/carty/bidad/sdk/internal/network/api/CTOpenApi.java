/*
 * Carries only the sdk, app and device info objects, under the JSON keys named in the annotations.
 * This is a subset of what the other request beans in this package send, and each field stays null
 * until its setter is called.
 */
package io.carty.bidad.sdk.internal.network.api;

import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;

import java.io.Serializable;

public class CTOpenApi implements Serializable {
    @SerializedName("sdk")
    private CTSdkInfo sdk;
    @SerializedName("app")
    private CTAppInfo app;
    @SerializedName("device")
    private CTDeviceInfo device;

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
}
