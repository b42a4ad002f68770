/*
 * Builds and shows one banner ad inside a CTBannerView, either as a native creative built from an
 * inflated layout or as a web creative in an MRAID or plain banner web view. The constructor keeps
 * the native data, applyRequest fixes the size, and onPrepare installs the listener holder. showAd
 * then builds the creative once, sets up the Open Measurement session and inserts the creative
 * into the banner view. Impressions and errors both lead to scheduleRefresh, which asks the
 * refresh listener to reload after the configured interval. destroy finishes the measurement
 * session, destroys the web view and cancels the pending refresh task, and it runs only after
 * showAd has claimed the shared destroyed flag.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iab.omid.library.cartyio.adsession.media.Position;
import com.iab.omid.library.cartyio.adsession.media.VastProperties;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.banner.CTBannerAdListener;
import io.carty.bidad.sdk.openapi.banner.CTBannerView;
import io.carty.bidad.sdk.openapi.interfaces.ICTBanner;

import java.util.ArrayList;
import java.util.List;

public final class BannerImpl extends BaseAdImpl implements ICTBanner {
    /**
     * Host view for the creative; destroy sets it to null, and every later use checks it for null.
     */
    public CTBannerView bannerView;
    /**
     * Requested size in dp. applyRequest replaces non-positive values with the config size or 320
     * by 50, and showAd converts the values to pixels and uses them to pick the native layout.
     */
    public int adWidth, adHeight;
    public final int adType;
    public boolean clicked;
    /**
     * Web creative view, left null on the native path; destroy asks omidSession to destroy a web
     * view only when this is set.
     */
    public BaseAdWebView webAdView;

    public final Context context;

    public CTAdmNativeInfo nativeInfo;

    public NativeAdInfo nativeData;
    public ViewGroup adContainer;
    public NativeAdProxy nativeListener;
    public CTBannerAdListener bannerAdListener;
    /**
     * Runnable posted on the main handler; destroy removes any pending post of it.
     */
    public final WebViewTimeoutTask refreshTask = new WebViewTimeoutTask(this);
    /**
     * Must be a BannerRefreshController whenever it is non-null, because scheduleRefresh casts it
     * to that type.
     */
    public Marker refreshListener;

    public BannerImpl(CTBannerView bannerView, BannerViewAdLoader ad, String adm, CTAdRequest adRequest) {
        super(ad, adm, adRequest);
        parent = this;
        this.bannerView = bannerView;
        context = DeviceInfo.getInstance().getContext();
        // A missing config gives type 0, which takes the web path in showAd.
        this.adType = adConf == null ? 0 : adConf.getDspAdType();
        // native creative
        if (adType == 10) {
            // Only native creatives keep these; for other types nativeData stays null, so
            // getAdData returns null.
            nativeInfo = ad.nativeInfo;
            nativeData = ad.resource;
        }
    }

    @Override
    public void setBannerAdListener(CTBannerAdListener listener) {
        // The listener is kept in a field as well as passed to the base class, so onPrepare can
        // pass it again once it has created the listener holder.
        bannerAdListener = listener;
        setAdListener(bannerAdListener);
    }

    @Override
    public void onRender(ViewGroup adView, List clickViews, boolean complexView) {
        try {
            // The root is added after its descendants, so it is also searched for a media view and
            // can receive clicks.
            ArrayList<View> list = new ArrayList<>();
            AdUtils.collectChildViews(adView, list);
            list.add(adView);
            // Only the first CTMediaView found is configured. It gets the tracker and native data,
            // the current mute state, automatic playback control, a mute button and nativeListener
            // for player events.
            for (View target : list) {
                if (!(target instanceof CTMediaView)) {
                    continue;
                }
                ((CTMediaView) target).showAd(eventTracker, nativeData);
                ((CTMediaView) target).setMute(muted);
                ((CTMediaView) target).setAutoControl(true);
                ((CTMediaView) target).addMuteButton();
                ((CTMediaView) target).setOnPlayerListener(nativeListener);
                break;
            }
            // Click listeners are set even when no media view exists.
            AdUtils.setClickListeners(clickViews, list, nativeListener);
        } catch (Exception e) {
            // Any failure here is only logged, and rendering continues without click handling.
            Log.v("CTBannerImpl", "register view click exception:" + e);
        }
    }

    @Override
    public void onPrepare() {
        // Creates the holder once; repeated calls do nothing.
        if (listenerHolder == null) {
            listenerHolder = new BannerCloseHandler(this);
            setAdListener(bannerAdListener);
        }
    }

    @Override
    public int getAdType() {
        return 40;
    }

    @Override
    public void destroy() {
        try {
            // Continues only after showAd has set destroyed, and only once, because the first pass
            // sets isShown to true; a banner that was never shown is not torn down here.
            if (isShown || !destroyed.get()) return;
            isShown = true;
            if (omidSession != null) {
                // The measurement session is finished before the web view is destroyed and the
                // wrapper is dropped.
                omidSession.finishSession();
                if (bannerView != null && webAdView != null) omidSession.destroyWebView(bannerView);
                omidSession = null;
            }
            // Cancels a pending refresh so it cannot run after teardown.
            ThreadManager.getInstance().mainHandler.removeCallbacks(refreshTask);
            bannerView = null;
            super.destroy();
            // A shown banner that goes away, by destroy or by a refresh swap, is reported closed.
            if (listenerHolder != null) listenerHolder.notifyAdClosed();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean showAd() {
        // destroyed also serves as a show-once guard. The first call flips it, and any later call
        // reports error 30001 through the holder, if one exists, and returns false.
        if (!destroyed.compareAndSet(false, true)) {
            if (listenerHolder == null) return false;
            listenerHolder.notifyShowFailed(new CTAdError(30001, "no ad to show"));
            return false;
        }
        // Show start is reported before canShow runs, so it is reported even when canShow then
        // refuses.
        if (eventTracker != null) eventTracker.reportShowStart();
        if (!canShow()) return false;
        if (adType == 10) {
            // Proxy that handles clicks, player events and rendering of the native creative.
            nativeListener = new NativeAdProxy(this, nativeInfo, nativeData);
            CTMediaView mediaView = null;
            ArrayList<View> list = new ArrayList<>();
            Context ctx = context;
            AdEventTracker adEventTracker = eventTracker;
            NativeAdInfo nativeAdInfo = nativeData;
            int adWidth = this.adWidth;
            int adHeight = this.adHeight;
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The 320 by 50 layout is the default for every size other than the three matched
            // below.
            int nativeViewId = R.layout.ct_sdk_layout_native_banner_50_ad;
            if (adWidth == 320 && adHeight == 50) {
                nativeViewId = R.layout.ct_sdk_layout_native_banner_50_ad;
            } else if (adWidth == 320 && adHeight == 100) {
                nativeViewId = R.layout.ct_sdk_layout_native_banner_100_ad;
            } else if (adWidth == 300 && adHeight == 250) {
                nativeViewId = R.layout.ct_sdk_layout_native_banner_250_ad;
            }
            // Inflated without a root, so no layout parameters are generated for the root; the
            // banner's FrameLayout parameters are applied later.
            ViewGroup nativeBannerLayout = (ViewGroup) inflater.inflate(nativeViewId, null);
            if (nativeBannerLayout != null) {
                // Detached first if it already has a parent, because adding a view that has a
                // parent throws.
                if (nativeBannerLayout.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) nativeBannerLayout.getParent();
                    viewGroup.removeView(nativeBannerLayout);
                }
                // list collects every view that takes clicks, and it is later handed to
                // omidSession as its obstructions.
                list.add(nativeBannerLayout);
                // title
                TextView nativeNameView = nativeBannerLayout.findViewById(R.id.ct_sdk_native_title_tv);
                if (nativeNameView != null) {
                    // Empty text keeps the layout's default text, but the view still joins the
                    // click list.
                    if (!TextUtils.isEmpty(nativeAdInfo.title))
                        nativeNameView.setText(nativeAdInfo.title);
                    list.add(nativeNameView);
                }

                // description
                TextView nativeDescView = nativeBannerLayout.findViewById(R.id.ct_sdk_native_text_tv);
                if (nativeDescView != null) {
                    if (!TextUtils.isEmpty(nativeAdInfo.subTitle))
                        nativeDescView.setText(nativeAdInfo.subTitle);
                    list.add(nativeDescView);
                }

                // cta button
                TextView nativeCTAButton = (TextView) nativeBannerLayout.findViewById(
                        R.id.ct_sdk_native_cta_btn);
                if (nativeCTAButton != null) {
                    if (!TextUtils.isEmpty(nativeAdInfo.callToAction))
                        nativeCTAButton.setText(nativeAdInfo.callToAction);
                    list.add(nativeCTAButton);
                }

                // icon
                final ImageView nativeIconView = (ImageView) nativeBannerLayout.findViewById(
                        R.id.ct_sdk_native_img_iv);
                // Unlike the text views, the icon joins the click list only when there is a URL to
                // load.
                if (nativeIconView != null && !TextUtils.isEmpty(nativeAdInfo.iconUrl)) {
                    ImageLoader.getInstance().loadImage(nativeIconView, nativeAdInfo.iconUrl,
                            2, adEventTracker);
                    list.add(nativeIconView);
                }

                // Only the 300 by 250 layout gets a main image or media view.
                if (adWidth == 300 && adHeight == 250) {
                    ImageView nativeImageView = nativeBannerLayout.findViewById(R.id.ct_sdk_native_main_img_iv);
                    if (nativeImageView != null) {
                        // With video data, the placeholder image is replaced by a new CTMediaView
                        // at the same position with the same layout parameters. If the placeholder
                        // has no parent or no parameters, the media view is created but is neither
                        // added nor listed.
                        if (nativeAdInfo.adData != null) {
                            mediaView = new CTMediaView(ctx);
                            ViewGroup.LayoutParams layoutParams = nativeImageView.getLayoutParams();
                            if (nativeImageView.getParent() != null && layoutParams != null) {
                                ViewGroup parent = (ViewGroup) nativeImageView.getParent();
                                parent.removeView(nativeImageView);
                                if (mediaView.getParent() != null) {
                                    ViewGroup mediaParent = (ViewGroup) mediaView.getParent();
                                    mediaParent.removeView(mediaView);
                                }
                                parent.addView(mediaView, layoutParams);
                                list.add(mediaView);
                            }
                        } else {
                            // Without video data, the static image URL is loaded into the
                            // placeholder when one is present.
                            if (!TextUtils.isEmpty(nativeAdInfo.imageUrl)) {
                                ImageLoader.getInstance().loadImage(nativeImageView, nativeAdInfo.imageUrl,
                                        1, adEventTracker);
                            }
                            list.add(nativeImageView);
                        }
                    }
                }
            }
            // A failed inflate leaves this null, so the method returns false after the error
            // report below.
            adContainer = nativeBannerLayout;

            // native ad
            if (nativeListener != null) {
                nativeListener.container = nativeBannerLayout;
                // A null layout is reported as an error instead of being rendered.
                if (nativeBannerLayout == null) {
                    nativeListener.nativeAd.reportError("native root container is null",
                            24, "900");
                } else {
                    nativeListener.nativeAd.onRender(nativeBannerLayout, list, true);
                }
                // When sldClick is set, touch listeners are also bound to every listed view.
                if (sldClick) nativeListener.bindTouchListeners(list);
            }
            // The measurement session is created only once; omidSession then stays until destroy.
            if (omidSession == null) {
                omidSession = new OmidSessionWrapper();
                omidSession.nativeInfo = nativeInfo;
                boolean hasVideo = false;
                // Video measurement is used only when a media view was created and the native data
                // carries a non-empty media URL.
                if (mediaView != null) {
                    if (nativeData != null && nativeData.adData != null) {
                        hasVideo = !TextUtils.isEmpty(nativeData.adData.getVideoUrl());
                        omidSession.videoConfig = nativeData.adData;
                    }
                }
                omidSession.adView = nativeBannerLayout;
                omidSession.obstructions = list;
                // The session is built from the nativeInfo, adView and obstructions set just
                // above, so those assignments must come first.
                omidSession.createSession(1);
                omidSession.startSession();
                // For video, media events are wired into the media view, and the loaded event
                // carries VAST properties for non-skippable, standalone playback. Otherwise a
                // plain loaded event is sent.
                if (hasVideo) {
                    mediaView.setMediaEvent(omidSession.mediaEvents);
                    VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
                    omidSession.notifyVastLoaded(vastProperties);
                } else {
                    omidSession.notifyLoaded();
                }
            }
        } else {
            // An adm that contains mraid.js gets the MRAID web view; any other markup gets the
            // plain banner web view.
            if (bid != null && bid.getAdm().contains("mraid.js")) {
                if (CartyLogger.isLogEnabled()) {
                    Log.v("CTBannerImpl", "adm:" + bid.getAdm());
                }
                webAdView = new MraidWebView(context);
            } else {
                webAdView = new BannerWebView(context);
            }
            adContainer = webAdView;
            if (webAdView != null) {
                // The load callback receives this instance.
                webAdView.setLoadListener(new BannerWebCallback(this));
                // Loads the creative; a page that has not finished within 10 s is reported by
                // refreshTask, which onLoaded removes.
                webAdView.loadDataWithBaseURL(null, bid == null ? "" : bid.getAdm(), "text/html", "UTF-8", null);
                ThreadManager.getInstance().mainHandler.postDelayed(refreshTask, 10000L);
            } else {
                super.reportError("banner webview is null", 24, "900");
                scheduleRefresh();
            }
        }
        if (adContainer == null) return false;
        // The attach listener is added before the view is put into the banner, so the first attach
        // is observed.
        adContainer.addOnAttachStateChangeListener(new BannerAttachStateListener(this));

        View adView = adContainer;
        if (bannerView != null) {
            // The requested dp size is converted to pixels and used as it is unless htmlAd
            // stretches it.
            int viewWidth = DensityUtils.dipToPx(context, adWidth);
            int viewHeight = DensityUtils.dipToPx(context, adHeight);
            // When htmlAd is set, the width is stretched to the parent's width. The height is
            // taken from the parent, or scaled by the same ratio when the parent has no height.
            // Example: if dipToPx turns 320 by 50 into 640 by 100 px and the parent is 1080 wide
            // and 0 high, the ratio is about 0.593, the width becomes 1080 and the height becomes
            // 100 / 0.593, truncated to 168.
            if (htmlAd) {
                try {
                    ViewParent parent = bannerView.getParent();
                    if (parent instanceof ViewGroup) {
                        float ratio = 0;
                        int parentWidth = ((ViewGroup) parent).getWidth();
                        int parentHeight = ((ViewGroup) parent).getHeight();
                        if (CartyLogger.isLogEnabled()) {
                            Log.i("CTBannerImpl", "parent width:" + parentWidth + " parent height:" + parentHeight);
                        }
                        // A parent that is not yet laid out reports 0 for both sides, which leaves
                        // the pixel size unchanged.
                        if (parentWidth > 0) {
                            ratio = viewWidth * 1.0f / parentWidth;
                            viewWidth = parentWidth;
                        }
                        if (parentHeight > 0) {
                            viewHeight = parentHeight;
                        } else if (ratio > 0f) {
                            viewHeight = (int) (viewHeight / ratio);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerImpl", "addViewToBanner width:" + viewWidth + " height:" + viewHeight);
            }
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(viewWidth, viewHeight);
            layoutParams.gravity = Gravity.CENTER;
            View child = adView;
            if (child.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) child.getParent();
                viewGroup.removeView(adView);
            }
            // Earlier content, including earlier privacy and ad tag icons, is cleared before the
            // new creative is added.
            bannerView.removeAllViews();
            bannerView.addView(adView, layoutParams);
            // ad privacy icon
            AdUtils.addPrivacyIcon(bannerView, DensityUtils.dipToPx(context, 26),
                    DensityUtils.dipToPx(context, 26), this);
            // show ad type icon
            int badgePosition = 4;
            // The ad tag uses position 4 by default and 1 for the 300 by 250 native layout; the
            // value is passed as the gravity argument of createLayoutParams.
            if (adHeight == 250 && adType == 10) {
                badgePosition = 1;
            }
            CTBannerView bannerView = this.bannerView;
            int gravity = badgePosition;
            View adTagView = null;
            // A failure while building the tag is logged and leaves adTagView null, so no margins
            // are applied.
            if (bannerView != null && bannerView.getContext() != null) {
                try {
                    Context ctx = bannerView.getContext();
                    ImageView imageView = new ImageView(ctx);
                    adTagView = imageView;
                    imageView.setImageResource(R.drawable.ct_sdk_ic_ad);
                    imageView.setTag("ct_sdk_native_ad_tag");
                    ViewGroup.LayoutParams tagParams = BannerLayoutUtil.createLayoutParams(bannerView,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
                    bannerView.addView(imageView, tagParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                    adTagView = null;
                }
            }
            if (adTagView != null) {
                // A 1 dp margin on the top, left and right is applied only when createLayoutParams
                // returned parameters that support margins.
                if (adTagView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) adTagView.getLayoutParams();
                    int margin = DensityUtils.dipToPx(context, 1);
                    marginParams.topMargin = marginParams.leftMargin = marginParams.rightMargin = margin;
                    adTagView.setLayoutParams(marginParams);
                }
            }
        }
        // Returns true even when bannerView is null, in which case the creative was built but not
        // placed.
        return true;
    }

    @Override
    public void onImpression(ViewGroup adView) {
        // Show end, the measurement impression and the MRAID bridge are handled before the next
        // refresh is scheduled, so every impression starts a new refresh cycle.
        super.onImpression(adView);
        if (eventTracker != null) {
            eventTracker.reportShowEnd(1, null);
        }
        if (omidSession != null) omidSession.notifyImpression();
        AdUtils.setupMraidBridge(bannerView, webAdView);
        scheduleRefresh();
    }

    @Override
    public void reportError(String error, int adError, String errCode) {
        // Errors also schedule a refresh, so a failed banner is retried after the refresh interval
        // when refresh is enabled.
        super.reportError(error, adError, errCode);
        scheduleRefresh();
    }

    public void scheduleRefresh() {
        // Refresh runs only when the config flag equals 1; with any other value, or with no
        // config, nothing is scheduled.
        if (adConf == null || adConf.getIsRefresh() != 1) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerImpl", "not support banner refresh");
            }
            return;
        }
        // Without a refresh listener, the request is only logged and then dropped.
        if (refreshListener != null) {
            long interval;
            if (adConf == null) {
                interval = 10000L;
            } else {
                // The interval is configured in seconds, so a value of 30 gives 30000 ms.
                interval = adConf.getRefreshInterval() * 1000L;
            }
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerImpl", "banner refresh interval:" + interval);
            }
            ((BannerRefreshController) refreshListener).scheduleRefresh(interval);
        } else {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerImpl", "mRefreshListener is null");
            }
        }
    }

    @Override
    public int getVisibleWidth() {
        int visibleWidth = super.getVisibleWidth();
        // Falls back to the requested width when the base class reports no positive width.
        if (visibleWidth <= 0) return adWidth;
        return visibleWidth;
    }

    @Override
    public int getVisibleHeight() {
        int visibleHeight = super.getVisibleHeight();
        if (visibleHeight <= 0) return adHeight;
        return visibleHeight;
    }

    @Override
    public void applyRequest(CTAdRequest request) {
        super.applyRequest(request);
        // A null request keeps the current size.
        if (request != null) {
            this.adWidth = request.getWidth();
            this.adHeight = request.getHeight();
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerImpl", "adRequest width:" + adWidth + " height:" + adHeight);
            }
            // Non-positive requested sizes fall back to the config size and then to 320 by 50. For
            // example, width 0 with a config width of 300 gives 300, and with no config it gives
            // 320.
            if (adWidth <= 0) {
                adWidth = (adConf == null || adConf.getW() <= 0) ? 320 : adConf.getW();
            }
            if (adHeight <= 0) {
                adHeight = (adConf == null || adConf.getH() <= 0) ? 50 : adConf.getH();
            }
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBannerImpl", "compat width:" + adWidth + " height:" + adHeight);
            }
        }
    }

    @Override
    public VastConfig getAdData() {
        // Returns the video config only for native creatives that carry one, and null for web
        // banners.
        return nativeData != null ? nativeData.adData : null;
    }
}
