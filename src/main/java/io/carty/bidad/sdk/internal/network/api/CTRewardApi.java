/*
 * Collects the fields of a request body: sdk, placement, opportunity, app and device info, plus a
 * raw context object. Gson maps each field to the key in its SerializedName annotation. The fields
 * are plain references set and read through accessors with no checks, so any that are never set
 * stay null and are left out under Gson's default settings.
 */
package io.carty.bidad.sdk.internal.network.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTOpportunityInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPlacementInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;

import java.io.Serializable;

public class CTRewardApi implements Serializable {
    @SerializedName("sdk")
    private CTSdkInfo sdk;
    @SerializedName("placement")
    private CTPlacementInfo placement;
    @SerializedName("opportunity")
    private CTOpportunityInfo opportunity;
    @SerializedName("app")
    private CTAppInfo app;
    @SerializedName("device")
    private CTDeviceInfo device;
    /**
     * Typed as JsonObject, so a context tree, such as the one CTBidResponse or CTOpenResponse
     * exposes, can be set here directly without a matching class.
     */
    @SerializedName("context")
    private JsonObject context;
    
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

    public CTOpportunityInfo getOpportunity() {
        return opportunity;
    }

    public void setOpportunity(CTOpportunityInfo opportunity) {
        this.opportunity = opportunity;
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

    public JsonObject getContext() {
        return context;
    }

    /**
     * Stores the given JsonObject itself, so changes the caller makes to it later appear when this
     * object is serialized.
     */
    public void setContext(JsonObject context) {
        this.context = context;
    }
}
