/*
 * Pairs a tracking URL with a progress fraction that Gson stores as tracking_fraction. Instances
 * sort by that fraction, and a helper checks percent strings.
 */
package io.carty.bidad.sdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public final class TrackingFraction extends TrackingUrl implements Comparable {
    /**
     * Matches whole strings of one or two digits, or 100, followed by %. "5%", "05%" and "100%"
     * pass; "101%" and "50" fail.
     */
    public static final Pattern percentPattern = Pattern.compile("((\\d{1,2})|(100))%");
    @Expose
    @SerializedName("tracking_fraction")
    private final float trackingFraction;

    public TrackingFraction(float fraction, String url) {
        super(url, false);
        this.trackingFraction = fraction;
    }

    public static boolean isValidPercent(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        return percentPattern.matcher(str).matches();
    }

    public final float getTrackingFraction() {
        return this.trackingFraction;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // A fraction of 0.25 prints as "25.0%: " followed by the URL.
        sb.append(this.trackingFraction * 100.0f);
        sb.append("%: ");
        sb.append(getUrl());
        return sb.toString();
    }

    @Override
    public final int compareTo(Object o) {
        TrackingFraction other = (TrackingFraction) o;
        return Float.compare(this.trackingFraction, other.trackingFraction);
    }
}
