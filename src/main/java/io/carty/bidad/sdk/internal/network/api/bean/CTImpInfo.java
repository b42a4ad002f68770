package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bid floor and its currency. There are no accessors, so these fields are only filled through
 * Gson.
 */
public class CTImpInfo implements Serializable {

    @SerializedName("bidfloor")
    private float bidfloor;

    @SerializedName("bidfloorcur")
    private String bidfloorcur;
}
