/*
 * Carries the impression's bid floor for Gson to serialize. Only the floor has a setter, so
 * bidfloorcur stays null, and Gson leaves null fields out by default.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bid floor and its currency.
 */
public class CTImpInfo implements Serializable {

    @SerializedName("bidfloor")
    private float bidfloor;

    @SerializedName("bidfloorcur")
    private String bidfloorcur;

    public final void setBidfloor(float bidfloor) {
        this.bidfloor = bidfloor;
    }
}
