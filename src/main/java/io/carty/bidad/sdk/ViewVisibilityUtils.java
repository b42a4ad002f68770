/*
 * Static visibility checks for ad views. getVisibilityStatus returns one status code, tested in
 * this order: 1 screen off, 2 view not shown, 4 window without focus, 3 too little visible area,
 * otherwise 0. isViewCovered climbs from a view toward the root, looking at siblings after it at
 * each level, and areChildrenCovered descends into see-through sibling groups. Both add opaque
 * overlaps to the caller's Region, which keeps accumulating over the whole walk, and report
 * covered once the union reaches shadowPercent of the ad rect.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;

import java.lang.reflect.Method;

public abstract class ViewVisibilityUtils {
    /**
     * Cached from the first view's context and reused by all later calls.
     */
    public static PowerManager powerManager;

    /**
     * The expected area is subCheckedHeight times subCheckedWidth; the view counts as visible when
     * its on-screen area reaches the config's effective ratio percent of that.
     */
    public static int getVisibilityStatus(View view, int subCheckedHeight, int subCheckedWidth, CTAdConfInfo confInfo) {
        Context context = view.getContext();
        boolean isAvailable = false;

        try {
            if (powerManager == null) {
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            }
            Method isScreenOnMethod = null;
            if (powerManager != null) {
                // isScreenOn is looked up and called by reflection; any failure leaves isAvailable
                // false, which yields status 1.
                isScreenOnMethod = powerManager.getClass().getMethod("isScreenOn");
            }
            Object screenIsOnObj = Boolean.FALSE;

            if (isScreenOnMethod != null) {
                screenIsOnObj = isScreenOnMethod.invoke(powerManager);
            }
            isAvailable = (Boolean) screenIsOnObj;
        } catch (Throwable exception) {
            exception.printStackTrace();
        }

        //The screen is off
        if (!isAvailable) {
            return 1;
        }
        //The view or one of its ancestors is not shown
        else if (!view.isShown()) {
            return 2;
        }
        //The window lost its focus
        else if (!view.hasWindowFocus()) {
            return 4;
        } else {
            // Default threshold of 50 percent when no config is given.
            int efp = 50;
            if (confInfo != null) {
                efp = confInfo.getEfRatio();
            }
            Rect bounds = null;
            boolean isFullVisible = false;
            if (view.getVisibility() == View.VISIBLE && view.getParent() != null && view.getGlobalVisibleRect(bounds = new Rect())) {
                long base = 100L;
                // Areas are computed as long so large sizes cannot overflow. Example: expected
                // 1080x1920 = 2,073,600 with 50 percent needs visible*100 >= 103,680,000, i.e. at
                // least 1,036,800 visible pixels. A zero or negative expected area always gives
                // status 3.
                long visibleArea = (long) bounds.height() * bounds.width();
                long expectedArea = (long) subCheckedHeight * subCheckedWidth;
                if (expectedArea > 0 && visibleArea * base >= efp * expectedArea) {
                    isFullVisible = true;
                }
            }
            if (!isFullVisible) {
                return 3;
            }
        }

        return 0;
    }

    /**
     * rect is the ad's global rect; region collects the covered parts across the whole walk, so
     * callers should pass a fresh Region per check.
     */
    public static boolean isViewCovered(View view, Rect rect, int shadowPercent, Region region, int currentDepth) {
        if (view == null) {
            return false;
        }
        logInfo("traverseViewTreeCheckCovered: currentDepth is " + currentDepth + " view is " + view.getClass().getName());
        //don't search too deep
        if (currentDepth > 100) {
            logInfo("traverseViewTreeCheckCovered: Reached maximum recursion depth.");
            return false;
        }

        Rect childRect = new Rect();
        Rect finalRect = new Rect();

        ViewParent parent = view.getParent();
        // Reaching a parent that is not a ViewGroup ends the climb at the top of the hierarchy
        // with "not covered".
        if (!(parent instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parentView = (ViewGroup) parent;

        //views with a lower alpha count as transparent
        float bottomLineVal = 0.5f;
        int myIndex = parentView.indexOfChild(view);
        int childCount = parentView.getChildCount();
        // Only siblings after the view are examined, since in default drawing order those are
        // drawn on top of it.
        for (int i = myIndex + 1; i < childCount; i++) {
            View siblingView = parentView.getChildAt(i);
            if (siblingView == null) {
                continue;
            }
            if (siblingView.getVisibility() != View.VISIBLE) {
                continue;
            }

            if (!siblingView.getGlobalVisibleRect(childRect)) {
                logInfo("traverseViewTreeCheckCovered: siblingView is not getGlobalVisibleRect ");
                continue;
            }

            // A sibling counts as see-through when its alpha is under 0.5, it has no background,
            // or TransparencyChecker reports its background transparent; see-through groups are
            // not counted themselves, but their children are.
            boolean isTransparent = (siblingView.getAlpha() < bottomLineVal) || (siblingView.getBackground() == null || TransparencyChecker.isTransparent(siblingView.getBackground()));
            logInfo("traverseViewTreeCheckCovered: " + isTransparent + " view is " + siblingView + " siblingView.getAlpha() " + siblingView.getAlpha() + " siblingView.getBackground() " + siblingView.getBackground());
            if (!isTransparent) {
                if (finalRect.setIntersect(childRect, rect)) {
                    logInfo("Rect.setIntersect success.");

                    int overlappingArea = finalRect.width() * finalRect.height();
                    int adViewArea = rect.width() * rect.height();
                    // This single-sibling percentage is only logged; the decision uses the
                    // cumulative union below.
                    float occlusionPercent = (float) overlappingArea * 100 / adViewArea;
                    logInfo("overlapping area: " + overlappingArea + ", overlapping percent: " + occlusionPercent + "%");

                    // Taking the union keeps overlaps between siblings from being counted twice:
                    // on a 100x100 ad, two opaque 50x100 boxes overlapping by 25x100 cover 7,500
                    // pixels, i.e. 75 percent, not 100.
                    region.op(finalRect, Region.Op.UNION);
                    int cumulativeOverlappingArea = 0;
                    RegionIterator regionIter = new RegionIterator(region);
                    Rect ovRect = new Rect();
                    while (regionIter.next(ovRect)) {
                        cumulativeOverlappingArea += ovRect.width() * ovRect.height();
                    }
                    float cumpercent = (float) cumulativeOverlappingArea * 100 / adViewArea;
                    logInfo("Cumulative overlapping area area: " + cumulativeOverlappingArea + ", Cumulative overlapping area percent: " + cumpercent + "% siblingView:" + siblingView);
                    if (cumpercent >= shadowPercent) {
                        logInfo("traverseViewTreeCheckCovered: occlusionPercent (" + cumpercent + "%) >= shadowPercent (" + shadowPercent + "%)");
                        return true;
                    }
                } else {
                    logInfo("Rect.setIntersect fail.");
                }
            } else {
                if (siblingView instanceof ViewGroup) {
                    if (areChildrenCovered((ViewGroup) siblingView, rect, shadowPercent, region, ++currentDepth)) {
                        return true;
                    }
                }
            }
        }
        // When no sibling at this level reaches the threshold, the parent is checked against its
        // own later siblings with the same region.
        return isViewCovered(parentView, rect, shadowPercent, region, currentDepth + 1);
    }


    /**
     * Logs only when both the log-level check and the logger switch allow it.
     */
    public static void logInfo(String message) {
        if (LogUtils.isLoggable("CartySDK")) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("ImpressionUtil", message);
            }
        }
    }

    public static boolean areChildrenCovered(ViewGroup viewGroup, Rect adViewRect, int shadowPercent, Region region, int currentDepth) {
        Rect childRect = new Rect();
        Rect finalRect = new Rect();
        //views with a lower alpha count as transparent
        float bottomLineVal = 0.5f;
        int childCount = viewGroup.getChildCount();
        // Unlike the sibling scan, every child is examined from index 0, since the whole
        // see-through group lies over the ad.
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (childView.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (!childView.getGlobalVisibleRect(childRect)) {
                continue;
            }
            boolean isTransparent = (childView.getAlpha() < bottomLineVal) || (childView.getBackground() == null || TransparencyChecker.isTransparent(childView.getBackground()));
            logInfo("traverseSiblingViewsCheckCovered: " + isTransparent + " view is " + childView + " childView.getAlpha() " + childView.getAlpha() + " childView.getBackground() " + childView.getBackground());
            if (!isTransparent) {
                if (finalRect.setIntersect(childRect, adViewRect)) {
                    region.op(finalRect, Region.Op.UNION);
                    int cumulativeOverlappingArea = 0;
                    RegionIterator regionIter = new RegionIterator(region);
                    Rect ovRect = new Rect();
                    while (regionIter.next(ovRect)) {
                        cumulativeOverlappingArea += ovRect.width() * ovRect.height();
                    }

                    // The cumulative percentage is measured against the ad rect, not against this
                    // group, so coverage found here adds to the same total as the sibling scan.
                    int adViewArea = adViewRect.width() * adViewRect.height();
                    float cumpercent = (float) cumulativeOverlappingArea * 100 / adViewArea;
                    logInfo("Cumulative overlapping area area: " + cumulativeOverlappingArea + ", Cumulative overlapping area percent: " + cumpercent + "% childView:" + childView);
                    if (cumpercent >= shadowPercent) {
                        return true;
                    }
                }
            } else {
                if (childView instanceof ViewGroup) {
                    if (areChildrenCovered((ViewGroup) childView, adViewRect, shadowPercent, region, currentDepth + 1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
