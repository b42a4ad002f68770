/*
 * A viewability tracking URL that also carries the viewable percentage and the play time in
 * milliseconds. Gson serialises these two values under percent_viewable and playtime_ms.
 */
package io.carty.bidad.sdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ViewableImpressionEvent extends TrackingUrl {

    @SerializedName("percent_viewable")
    @Expose
    private final int percentViewable;

    @SerializedName("playtime_ms")
    @Expose
    private final int viewablePlaytimeMS;

    /**
     * The constructor takes play time first and percent second, the reverse of the field
     * declaration order.
     */
    public ViewableImpressionEvent(final int playTimeMS,
                                   final int percentViewable,
                                   final String impressionUrl) {
        super(impressionUrl, false);
        this.viewablePlaytimeMS = playTimeMS;
        this.percentViewable = percentViewable;
    }
}
