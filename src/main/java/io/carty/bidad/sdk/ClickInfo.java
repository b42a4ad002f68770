/*
 * Extends EventReport with click details: touch coordinates, intercept tag, placement, page and
 * module ids, image type, context and opportunity. Gson writes each of these under the key named
 * in its @SerializedName. Callers create the report with an event type and set only the fields
 * they have through the setters. Unset fields keep Java defaults, 0 or null.
 */
package io.carty.bidad.sdk;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.internal.network.api.bean.CTOpportunityInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPlacementInfo;

public final class ClickInfo extends EventReport {

    /**
     * Raw touch position as floats. No range or unit checks are done here.
     */
    @SerializedName("touchx")
    private float touchx;
    @SerializedName("touchy")
    private float touchy;
    @SerializedName("intercept_tag")
    private int intercept_tag;

    @SerializedName("placement")
    private CTPlacementInfo placement;
    @SerializedName("xcode")
    private String xcode;
    @SerializedName("ycode")
    private String ycode;
    @SerializedName("pageid")
    private String pageid;
    @SerializedName("modid")
    private String modid;
    @SerializedName("imgtype")
    private int imgtype;
    @SerializedName("context")
    private JsonObject context;
    @SerializedName("opportunity")
    private CTOpportunityInfo opportunity;



    /**
     * The event type goes to EventReport unchanged.
     */
    public ClickInfo(int eventType) {
        super(eventType);
    }


    public final void setPlacement(CTPlacementInfo placement) {
        this.placement = placement;
    }

    public final void setTouchX(float touchx) {
        this.touchx = touchx;
    }

    public final void setTouchY(float touchy) {
        this.touchy = touchy;
    }

    public final void setInterceptTag(int interceptTag) {
        this.intercept_tag = interceptTag;
    }

    public final void setPageId(String pageid) {
        this.pageid = pageid;
    }

    public final void setModId(String modid) {
        this.modid = modid;
    }

    public final void setImgType(int imgtype) {
        this.imgtype = imgtype;
    }

    public final void setContext(JsonObject context) {
        this.context = context;
    }

    public final void setOpportunity(CTOpportunityInfo opportunity) {
        this.opportunity = opportunity;
    }



}
