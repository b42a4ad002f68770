/*
 * Builds layout params of size w × h that pin a banner to a corner, and pads an ad layout below
 * the status bar. createLayoutParams picks the params class from the banner view's own type,
 * checking FrameLayout, RelativeLayout and LinearLayout in that order. Any other type gets plain
 * ViewGroup.LayoutParams with no position. applyStatusBarPadding reads the height cached in
 * DensityUtils.statusBarHeight. If none is cached yet, it looks the height up from the platform
 * dimen resource and stores it back for later calls.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.carty.bidad.sdk.openapi.banner.CTBannerView;

public abstract class BannerLayoutUtil {

    // position: 1 top-right, 2 top-left, 3 bottom-right, 4 bottom-left
    public static ViewGroup.LayoutParams createLayoutParams(CTBannerView bannerView,
                                                            int w, int h, int position) {
        // The instanceof tests look at bannerView itself, not at its parent. For example, position
        // 3 gives BOTTOM|RIGHT. Positions outside 1 to 4, such as 0 or 5, return sized params with
        // no gravity.
        if (bannerView instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            switch (position) {
                case 1:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    return params;
                case 2:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    return params;
                case 3:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    return params;
                case 4:
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    return params;
                default:
                    return params;
            }
        }
        if ((Object) bannerView instanceof RelativeLayout) {
            // RelativeLayout places children with parent-alignment rules instead of gravity, so
            // each corner adds one vertical and one horizontal rule.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            switch (position) {
                case 1:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    return params;
                case 2:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    return params;
                case 3:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    return params;
                case 4:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    return params;
                default:
                    return params;
            }
        }
        if ((Object) bannerView instanceof LinearLayout) {
            // Same corner mapping as the FrameLayout branch, applied through LinearLayout's layout
            // gravity.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            switch (position) {
                case 1:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    return params;
                case 2:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    return params;
                case 3:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    return params;
                case 4:
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    return params;
                default:
                    return params;
            }
        }
        // Fallback for any other view type: size only, and position is ignored.
        return new ViewGroup.LayoutParams(w, h);
    }


    public static void applyStatusBarPadding(ViewGroup adViewLayout) {
        // A null layout does nothing.
        if (adViewLayout != null) {
            final Context context = adViewLayout.getContext();
            int statusBarHeight = DensityUtils.statusBarHeight;
            // A value of 0 or less means no height is cached yet. Without a context the height is
            // taken as 0 and no padding is applied.
            if (statusBarHeight <= 0) {
                if (context == null) {
                    statusBarHeight = 0;
                } else {
                    try {
                        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        // getIdentifier returns 0 when the resource is missing. The cache then
                        // stays unset, so the next call tries the lookup again.
                        if (resourceId > 0) {
                            DensityUtils.statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    statusBarHeight = DensityUtils.statusBarHeight;
                }
            }
            CartyLogger.info("statusBarHeight:" + statusBarHeight);
            // setPadding replaces all four padding values, so any existing left, right or bottom
            // padding is reset to 0.
            if (statusBarHeight > 0) {
                adViewLayout.setPadding(0, statusBarHeight, 0, 0);
            }
        }
    }

}
