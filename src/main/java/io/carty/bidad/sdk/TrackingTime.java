/*
 * A tracking URL tied to a playback offset in milliseconds, ordered by that offset, with a parser
 * for "hh:mm:ss[.fff]" strings.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public final class TrackingTime extends TrackingUrl implements Comparable {
  /**
   * Matches two-digit hour, minute and second groups with an optional three-digit fraction.
   */
  public static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(.\\d{3})?");

  @Expose @SerializedName("tracking_ms")
  private final int trackingMilliseconds;

  public TrackingTime(int trackingMillis, String url) {
    super(url, false);
    this.trackingMilliseconds = trackingMillis;
  }

  @Override public final String toString() {
    return trackingMilliseconds + "ms: " + getUrl();
  }

  /**
   * Sorting sorts by offset only. Comparing against anything that is not a TrackingTime throws
   * ClassCastException.
   */
  @Override public final int compareTo(Object another) {
    TrackingTime that = (TrackingTime) another;
    return Integer.compare(this.trackingMilliseconds, that.trackingMilliseconds);
  }

  /**
   * For example, "00:01:05.250" splits into 0, 1 and 5.25, which gives 0 + 60000 + 5250 = 65250.
   * It returns null for an empty string, a part count other than three, or a non-numeric part.
   */
  public static Integer parseTrackingTime(String value) {
    if (TextUtils.isEmpty(value)) return null;
    String[] timeParts = value.split(":");
    if (timeParts.length != 3) return null;
    try {
      int hours = Integer.parseInt(timeParts[0]);
      int minutes = Integer.parseInt(timeParts[1]);
      float seconds = Float.parseFloat(timeParts[2]);
      return hours * 60 * 60 * 1000 + minutes * 60 * 1000 + (int) (seconds * 1000);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
