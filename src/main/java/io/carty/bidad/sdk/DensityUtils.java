/*
 * Converts dp to pixels with the context's display density, rounding to the nearest pixel, and
 * caches the status bar height that BannerLayoutUtil looks up. dipToPx and dp2px are the same
 * conversion under the names other callers use.
 */
package io.carty.bidad.sdk;

import android.content.Context;

public abstract class DensityUtils {
    /**
     * Status bar height in pixels; 0 until BannerLayoutUtil has looked it up.
     */
    public static int statusBarHeight;

    public static int dpToPx(Context context, int dp) {
        // Without a context the value is returned unscaled.
        if (context == null) return dp;
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dipToPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
