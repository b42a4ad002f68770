/*
 * Describes one placement for a request: its id, size, ad type and a map of custom settings. The
 * fields are filled through setters and serialized by Gson, and the class has no getters.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class CTPlacementInfo implements Serializable {

    @SerializedName("placement_uid")
    private String placement_uid;

    @SerializedName("w")
    private int w;

    @SerializedName("h")
    private int h;

    @SerializedName("ad_type")
    private int ad_type;

    /**
     * Custom settings of the app, global ones merged with those of this placement.
     */
    @SerializedName("ext")
    private Map<String, Object> ext;

    public final void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    /**
     * Stores the map itself, so later changes the caller makes to it show up when this object is
     * serialized. Gson writes each Object value by its runtime type.
     */
    public final void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public final void setPlacement_uid(String placement_uid) {
        this.placement_uid = placement_uid;
    }

    public final void setW(int w) {
        this.w = w;
    }

    public final void setH(int h) {
        this.h = h;
    }
}
