/*
 * Static helpers shared by ad formats: expiry checks on bids, end-card lookup in a VAST config,
 * click wiring, collecting a view tree, the banner privacy icon, the advertiser-link tag, and
 * MRAID bridge setup for a loaded WebView.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTAdTagView;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;
import io.carty.bidad.sdk.openapi.banner.CTBannerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AdUtils {
    public static long lastInteractiveShowTime = 0;
    /**
     * 缓冲30秒再校验过期
     */
    private static final long EXPIRY_BUFFER_TIME = 30 * 1000;

    /**
     * ad是否已过期
     */
    public static boolean isAdExpired(CTPayloadInfo.SeatBid.Bid bid) {
        // A missing bid counts as not expired, and so does an endTime of zero, which means no
        // expiry was set.
        if (bid == null) {
            CartyLogger.debug("isAdExpired bid info is null");
            return false;
        }
        long endTime = bid.endTime;
        if (endTime == 0) {
            return false;
        }

        long now = System.currentTimeMillis();
        long compareTime = now + EXPIRY_BUFFER_TIME;
        CartyLogger.info(" expired endTime:" + endTime + " compare mill:" + compareTime);
        // endTime is compared with the current epoch milliseconds plus 30 seconds: at now
        // 1,000,000 an endTime of 1,020,000 counts as expired though 20 seconds remain, while
        // 1,040,000 does not.
        if (endTime < compareTime) {
            return true;
        }
        return false;
    }

    public static String getEndCardUrl(VastConfig vastVideoConfig) {
        if (vastVideoConfig != null && vastVideoConfig.getCompanionAds() !=null
                && !vastVideoConfig.getCompanionAds().isEmpty()) {
            // Only the first companion ad is used; any further companions are ignored.
            String endCardUrl = ((CompanionAdConfig) vastVideoConfig.getCompanionAds().iterator().next()).getResource().getUrl();
            CartyLogger.info("getEndCardUrl endCardUrl:" +endCardUrl);
            return endCardUrl;
        }
        CartyLogger.info("getEndCardUrl vastVideoConfig or vastCompanionAdConfig is null");
        return null;
    }


    /**
     * With customViewList, only views found in both lists get the listener; without it, every
     * trigger does. A null listener changes nothing, and otherwise triggers must not be null.
     */
    public static void setClickListeners(List customViewList, ArrayList triggers, View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (customViewList != null) {
            for (View view : (List<View>) customViewList) {
                if (view ==null ) {
                    continue;
                }
                if (triggers.contains(view)) {
                    view.setOnClickListener(listener);
                }
            }
        } else {
            for (Object view : triggers) {
                if(view == null) continue;
                ((View) view).setOnClickListener(listener);
            }
        }
    }

   /**
    * Walks the tree depth first and adds each child after its own descendants, leaving out
    * viewGroup itself: a root with children A (holding A1) and B gives [A1, A, B].
    */
   public static void collectChildViews(ViewGroup viewGroup, ArrayList childViews) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                collectChildViews((ViewGroup) childView, childViews);
            }
            childViews.add(childView);
        }
    }

    public static void addPrivacyIcon(CTBannerView bannerView, int confWidth, int confHeight, BannerImpl ad) {
        // A zero configured width or height, a null banner, or a banner with no context means no
        // icon is added.
        if (bannerView != null && ((View) bannerView).getContext() != null && confWidth != 0 && confHeight != 0) {
            try {
                Context context = ((View) bannerView).getContext();
                ImageView privacyIcon = new ImageView(context);
                privacyIcon.setTag("ct_sdk_native_privacy_tag");
                // Clicks go to ad.onFeedbackIconClick with the icon itself; a null ad makes
                // clicks do nothing.
                privacyIcon.setOnClickListener(v -> {
                    if (ad != null) {
                        ad.onFeedbackIconClick(privacyIcon, privacyIcon);
                    }
                });
                privacyIcon.setImageResource(R.drawable.ct_sdk_ic_privacy);
                int padding = DensityUtils.dpToPx(context, 5);
                privacyIcon.setPadding(padding, padding, padding, padding);
                // The layout params come from the banner and its configured size; any failure here
                // or in addView is printed and swallowed.
                ViewGroup.LayoutParams layoutParams = BannerLayoutUtil.createLayoutParams(bannerView, confWidth, confHeight, 2);
                ((ViewGroup) bannerView).addView(privacyIcon, layoutParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The about-advertiser view is shown, and the listener set on tagView, only when the bid
     * carries a non-empty about-advertiser link; otherwise both are left unchanged.
     */
    public static void setAdvertiserLinkClick(CTPayloadInfo.SeatBid.Bid bid, CTAdTagView adTagView ,View.OnClickListener listener) {
        if (bid == null || adTagView == null) return;
        //设置adTag点击
        if (bid.getExt() != null && !TextUtils.isEmpty(bid.getExt().getAboutAdvertiserLink())) {
            if (adTagView.moreLayout != null) {
                adTagView.moreLayout.setVisibility(View.VISIBLE);
            }
            ((View) adTagView.moreIcon).setOnClickListener(listener);
        }
    }

    public static void setupMraidBridge(ViewGroup container,WebView webView) {
        if (container == null) {
            return;
        }
        // Only MraidWebView instances get bridge calls; any other WebView, or null, is left alone.
        if (webView instanceof MraidWebView) {
            DisplayMetrics outMetrics = container.getResources().getDisplayMetrics();
            // Each string below is comma-separated: screen size is width,height and the rest are
            // x,y,width,height in screen coordinates.
            String screenSizeString = outMetrics.widthPixels + "," + outMetrics.heightPixels;

            // pos is reused by every getLocationOnScreen call, so each position string is built
            // before the next call overwrites it.
            int[] pos = new int[2];
            View rootView = container.getRootView();
            rootView.getLocationOnScreen(pos);
            String maxSizeString = pos[0] + ","+ pos[1] + "," + rootView.getWidth() + "," + rootView.getHeight();

            container.getLocationOnScreen(pos);
            String defaultPositionString = pos[0] + "," + pos[1] + "," + container.getWidth() + "," + container.getHeight();

            webView.getLocationOnScreen(pos);
            String currentPositionString = pos[0] + "," + pos[1] + "," + webView.getWidth() + "," + webView.getHeight();

            MraidWebView mraidView = ((MraidWebView) webView);
            boolean viewable = mraidView.viewable;
            // The calls run in a fixed order: supports, then placement type and the ready event,
            // then viewability. Next the state is set to expanded while the geometry is pushed,
            // then the size-change event fires, and last come the default state and a final ready
            // notification.
            mraidView.injectJavaScript("mraidbridge.setSupports(false,false,false,false,false)");
            CartyLogger.info("handlePageLoad viewable: " + viewable);
            mraidView.injectJavaScript("mraidbridge.setPlacementType(" +JSONObject.quote("inline") + ")");
            mraidView.injectJavaScript("mraidbridge.fireReadyEvent()");
            mraidView.injectJavaScript("mraidbridge.setIsViewable(" + viewable + ")");
            mraidView.injectJavaScript("mraidbridge.setState(" +  JSONObject.quote("expanded") + ")");
            mraidView.injectJavaScript("mraidbridge.setScreenSize(" + screenSizeString + ");"
                    + "mraidbridge.setMaxSize(" + maxSizeString +")"
                    +";mraidbridge.setCurrentPosition("
                    + currentPositionString + ")"
                    +";mraidbridge.setDefaultPosition("
                    + defaultPositionString +")");
            mraidView.injectJavaScript("mraidbridge.notifySizeChangeEvent(" + currentPositionString + ")");
            mraidView.injectJavaScript("mraidbridge.setState(" + JSONObject.quote("default") + ")");
            mraidView.injectJavaScript("mraidbridge.notifyReadyEvent();");
        }
    }
}
