/*
 * Tracking URL tied to a playback offset in milliseconds and ordered by that offset, so a list of
 * them sorts into playback order. parseTime converts clock text into that millisecond form.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public final class TrackingTimestamp extends TrackingUrl implements Comparable {
    /**
     * Two digits, colon, two digits, colon, two digits, optionally followed by any one character
     * and three digits.
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(.\\d{3})?");
    @Expose
    @SerializedName("tracking_ms")
    private final int trackingMilliseconds;

    public TrackingTimestamp(int milliseconds, String url) {
        super(url, false);
        this.trackingMilliseconds = milliseconds;
    }

    // Parses "hh:mm:ss(.SSS)" into milliseconds
    public static Integer parseTime(String time) {
        Integer result;
        if (TextUtils.isEmpty(time)) {
            result = null;
        } else {
            String[] parts;
            // Text that does not split into exactly three parts gives null, for example "01:30".
            if ((parts = time.split(":")).length != 3) {
                result = null;
            } else {
                try {
                    // For example, "00:01:30.5" gives 0 + 60 000 + 30 500 = 90 500. The seconds
                    // part may have a fraction, and the cast truncates any sub-millisecond rest.
                    result = Integer.parseInt(parts[0]) * 3600000 + (Integer.parseInt(parts[1]) * 60000 + (int) (Float.parseFloat(parts[2]) * 1000.0F));
                } catch (NumberFormatException e) {
                    result = null;
                }
            }
        }

        return result;
    }

    @Override
    public final String toString() {
        // For example, 90 500 ms prints as "90500ms: " followed by the URL.
        StringBuilder builder = new StringBuilder();
        builder.append(this.trackingMilliseconds);
        builder.append("ms: ");
        builder.append(this.getUrl());
        return builder.toString();
    }

    @Override
    public final int compareTo(Object obj) {
        int milliseconds = this.trackingMilliseconds;
        // Ascending by offset. Comparing against anything but a TrackingTimestamp throws
        // ClassCastException.
        return Integer.compare(milliseconds, ((TrackingTimestamp) obj).trackingMilliseconds);
    }
}
