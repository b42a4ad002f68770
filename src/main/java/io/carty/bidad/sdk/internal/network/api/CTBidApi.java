/*
 * Holds a bid request as a mutable bean whose fields Gson maps to the JSON keys in the
 * SerializedName annotations. Renaming a Java field leaves the wire format unchanged, but editing
 * an annotation changes it. Each field is a plain reference that its setter writes and its getter
 * reads, with no checks or defaults. With Gson's default settings, fields that are never set stay
 * null and are left out of the JSON. Serializable lets the whole request go through Java
 * serialization, provided the nested info types are serializable too.
 */
package io.carty.bidad.sdk.internal.network.api;

import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTImpInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPlacementInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTRegsInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSourceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTUserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class CTBidApi implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("sdk")
    private CTSdkInfo sdk;
    @SerializedName("placement")
    private CTPlacementInfo placement;
    @SerializedName("app")
    private CTAppInfo app;
    @SerializedName("device")
    private CTDeviceInfo device;
    /**
     * Holds a list, so one request can carry several imp entries, and setImp stores the caller's
     * own list, so later changes to that list show up here.
     */
    @SerializedName("imp")
    private ArrayList<CTImpInfo> imp;
    @SerializedName("source")
    private CTSourceInfo source;
    @SerializedName("regs")
    private CTRegsInfo regs;
    @SerializedName("user")
    private CTUserInfo user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CTSdkInfo getSdk() {
        return sdk;
    }

    public void setSdk(CTSdkInfo sdk) {
        this.sdk = sdk;
    }

    public CTPlacementInfo getPlacement() {
        return placement;
    }

    public void setPlacement(CTPlacementInfo placement) {
        this.placement = placement;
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

    public ArrayList<CTImpInfo> getImp() {
        return imp;
    }

    public void setImp(ArrayList<CTImpInfo> imp) {
        this.imp = imp;
    }

    public CTSourceInfo getSource() {
        return source;
    }

    public void setSource(CTSourceInfo source) {
        this.source = source;
    }

    public CTRegsInfo getRegs() {
        return regs;
    }

    public void setRegs(CTRegsInfo regs) {
        this.regs = regs;
    }

    public CTUserInfo getUser() {
        return user;
    }

    public void setUser(CTUserInfo user) {
        this.user = user;
    }
}
