/*
 * Holds a transaction id and an extra string, set through two setters and serialized by Gson.
 * Neither has a getter. A field left unset stays null and is omitted by default.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CTOpportunityInfo implements Serializable {

    @SerializedName("trans_id")
    private String trans_id;

    @SerializedName("external_extra")
    private String external_extra;

    public final void setTransId(String transId) {
        this.trans_id = transId;
    }

    public final void setExternalExtra(String external_extra) {
        this.external_extra = external_extra;
    }
}
