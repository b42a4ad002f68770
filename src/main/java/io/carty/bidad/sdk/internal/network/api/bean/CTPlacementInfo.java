package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Placement request part filled through setters. w and h stay 0 and the uid stays null unless set.
 */
public class CTPlacementInfo implements Serializable {

    @SerializedName("placement_uid")
    private String placement_uid;

    @SerializedName("w")
    private int w;

    @SerializedName("h")
    private int h;

    public final void setPlacementUid(String placement_uid) {
        this.placement_uid = placement_uid;
    }

    public final void setW(int w) {
        this.w = w;
    }

    public final void setH(int h) {
        this.h = h;
    }
}
