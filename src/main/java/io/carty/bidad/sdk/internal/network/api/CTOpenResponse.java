/*
 * Models a reply that Gson fills from JSON through the SerializedName keys. It holds a status
 * code, several endpoint and page addresses as strings, two event-push numbers, a flag, a raw
 * context object and preload info. The getter and setter names copy the snake_case field names.
 * Nothing here checks or defaults the values, so callers must handle null strings and zero numbers
 * when keys are absent.
 */
package io.carty.bidad.sdk.internal.network.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.internal.network.api.bean.CTPreloadInfo;

import java.io.Serializable;

public class CTOpenResponse implements Serializable {
    @SerializedName("code")
    private int code;
    /**
     * These strings hold whatever the server sends, and nothing here checks that they are
     * well-formed addresses, so code that uses them must handle null or malformed values.
     */
    @SerializedName("bid_api")
    private String bid_api;
    @SerializedName("event_api")
    private String event_api;
    @SerializedName("reward_callback_api")
    private String reward_callback_api;
    @SerializedName("privacy_url")
    private String privacy_url;
    @SerializedName("interactive_url")
    private String interactive_url;
    /**
     * Both push values are ints that read as 0 when the key is missing, so any use of them as an
     * interval, count or divisor needs to handle zero.
     */
    @SerializedName("event_pushtime")
    private int event_pushtime;
    @SerializedName("event_pushlength")
    private int event_pushlength;
    /**
     * A primitive boolean, so a missing ue key reads as false from isUe.
     */
    @SerializedName("ue")
    private boolean ue;
    /**
     * Left as an unparsed JsonObject tree, so no type in this package has to model its keys.
     */
    @SerializedName("context")
    private JsonObject context;
    @SerializedName("preload")
    private CTPreloadInfo preload;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBid_api() {
        return bid_api;
    }

    public void setBid_api(String bid_api) {
        this.bid_api = bid_api;
    }

    public String getEvent_api() {
        return event_api;
    }

    public void setEvent_api(String event_api) {
        this.event_api = event_api;
    }

    public String getReward_callback_api() {
        return reward_callback_api;
    }

    public void setReward_callback_api(String reward_callback_api) {
        this.reward_callback_api = reward_callback_api;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public void setPrivacy_url(String privacy_url) {
        this.privacy_url = privacy_url;
    }

    public String getInteractive_url() {
        return interactive_url;
    }

    public void setInteractive_url(String interactive_url) {
        this.interactive_url = interactive_url;
    }

    public int getEvent_pushtime() {
        return event_pushtime;
    }

    public void setEvent_pushtime(int event_pushtime) {
        this.event_pushtime = event_pushtime;
    }

    public int getEvent_pushlength() {
        return event_pushlength;
    }

    public void setEvent_pushlength(int event_pushlength) {
        this.event_pushlength = event_pushlength;
    }

    public boolean isUe() {
        return ue;
    }

    public void setUe(boolean ue) {
        this.ue = ue;
    }

    public JsonObject getContext() {
        return context;
    }

    public void setContext(JsonObject context) {
        this.context = context;
    }

    public CTPreloadInfo getPreload() {
        return preload;
    }

    public void setPreload(CTPreloadInfo preload) {
        this.preload = preload;
    }

}
