/*
 * A tracking URL that also carries viewable playtime in milliseconds and percent viewable. Both
 * values are serialized as playtime_ms and percent_viewable and marked Expose for Gson.
 */
package io.carty.bidad.sdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ViewablePlaytimeEvent extends TrackingUrl {

    @Expose
    @SerializedName("playtime_ms")
    private final int viewablePlaytimeMS;

    @Expose
    @SerializedName("percent_viewable")
    private final int percentViewable;

    public ViewablePlaytimeEvent(int viewablePlaytimeMS, int percentViewable, String url) {
        super(url, false);
        this.viewablePlaytimeMS = viewablePlaytimeMS;
        this.percentViewable = percentViewable;
    }
}
