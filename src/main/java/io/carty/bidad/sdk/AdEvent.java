/*
 * Gson payload for an ad event. It adds placement, page and module ids, xcode and ycode, an
 * image type, a free-form JSON context, an opportunity and an eCPM string to the EventReport built
 * from the given event id. Fields are written only through the setters. Any field not set keeps its
 * Java default (null, 0 or 0f) when serialized.
 */
package io.carty.bidad.sdk;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.internal.network.api.bean.CTOpportunityInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPlacementInfo;

public final class AdEvent extends EventReport {

    @SerializedName("placement")
    private CTPlacementInfo placement;

    /**
     * Written by setInterceptTag, whose name is camel-cased while the JSON key keeps the
     * underscore.
     */
    @SerializedName("intercept_tag")
    private int intercept_tag;


    @SerializedName("pageid")
    private String pageid;

    @SerializedName("modid")
    private String modid;


    @SerializedName("xcode")
    private float xcode;


    @SerializedName("ycode")
    private float ycode;

    @SerializedName("imgtype")
    private int imgtype;

    /**
     * Raw JsonObject, so any keys the caller puts in are copied into the request as they are.
     */
    @SerializedName("context")
    private JsonObject context;


    @SerializedName("opportunity")
    private CTOpportunityInfo opportunity;

    /**
     * Held as a String, so the value is serialized as a JSON string, not a number.
     */
    @SerializedName("ecpm")
    private String ecpm;


    /**
     * The event id is only forwarded to EventReport; this class keeps no copy of it.
     */
    public AdEvent(int eid) {
        super(eid);
    }

    public void setPlacement(CTPlacementInfo placement) {
        this.placement = placement;
    }

    public void setInterceptTag(int intercept_tag) {
        this.intercept_tag = intercept_tag;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public void setModid(String modid) {
        this.modid = modid;
    }

    public void setXcode(float xcode) {
        this.xcode = xcode;
    }

    public void setYcode(float ycode) {
        this.ycode = ycode;
    }

    public void setImgtype(int imgtype) {
        this.imgtype = imgtype;
    }

    public void setContext(JsonObject context) {
        this.context = context;
    }

    public void setOpportunity(CTOpportunityInfo opportunity) {
        this.opportunity = opportunity;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }
}
