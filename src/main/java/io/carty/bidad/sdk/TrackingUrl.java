/*
 * One tracking URL of a VAST or native ad. Subclasses add the progress point at which it fires.
 */
package io.carty.bidad.sdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackingUrl implements Serializable {
    @Expose
    @SerializedName("url")
    private final String url;

    @Expose
    @SerializedName("tracked")
    private final boolean tracked;

    public TrackingUrl(String url, boolean tracked) {
        this.url = url;
        this.tracked = tracked;
    }

    public final String getUrl() {
        return url;
    }
}
