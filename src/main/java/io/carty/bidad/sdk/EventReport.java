/*
 * Holds one analytics event, serialized through Gson under short JSON keys. Each instance gets a
 * random UUID and a creation timestamp. Everything else is filled in by setters after
 * construction.
 */
package io.carty.bidad.sdk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class EventReport implements Serializable {
    @SerializedName("euid")
    private String euid = UUID.randomUUID().toString();
    @SerializedName("eid")
    private int eid;
    @SerializedName("requestid")
    private String requestid;
    @SerializedName("ct")
    private long ct;
    @SerializedName("rt")
    private int rt;
    @SerializedName("cf")
    private int cf;
    @SerializedName("ec")
    private int ec;
    @SerializedName("emsg")
    private String emsg;
    @SerializedName("ext")
    private String ext;
    @SerializedName("dt")
    private long dt;

    /**
     * ct is fixed at construction in epoch milliseconds, so callers can work out durations from
     * getCt. The setRt parameter name and setDt take their values as given, with no conversion.
     */
    public EventReport(int eid) {
        this.eid = eid;
        this.ct = System.currentTimeMillis();
    }

    public final void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public final long getCt() {
        return this.ct;
    }

    public final void setDt(long dt) {
        this.dt = dt;
    }

    public final void setRt(int cr) {
        this.rt = cr;
    }

    public final void setCf(int cf) {
        this.cf = cf;
    }

    public final void setEc(int ec) {
        this.ec = ec;
    }

    public final void setEmsg(String emsg) {
        this.emsg = emsg;
    }

    public final void setExt(String ext) {
        this.ext = ext;
    }
}
