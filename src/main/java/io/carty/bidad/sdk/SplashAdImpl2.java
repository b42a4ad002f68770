/*
 * Builds and shows a splash ad in one of two forms, chosen once in the constructor from the
 * config's DSP ad type: a native template (type 10) or an interstitial layout. showAd registers
 * this instance in CTSplashActivity.pendingImpls under the ad key and starts that activity.
 * createSplashView takes a splash activity and wraps the inflated content in an AdViewHost that
 * carries the skip and auto-close settings. The native path needs attachRequestInfo to have run
 * first so its NativeAdViewHandler exists, and it opens an OM session in adRenderer; the
 * interstitial path fills interstitialHolder instead. recordImpression and destroy act on
 * whichever of those two was set, and the click-area state rolled in the constructor is applied by
 * applyClickAreaScale until reportClick sets attached.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.iab.omid.library.cartyio.adsession.media.MediaEvents;
import com.iab.omid.library.cartyio.adsession.media.Position;
import com.iab.omid.library.cartyio.adsession.media.VastProperties;

import io.carty.bidad.sdk.internal.adverts.ui.CTSplashActivity;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTAdTagView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTSplash;
import io.carty.bidad.sdk.openapi.splash.CTSplashAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class SplashAdImpl2 extends BaseAdImpl implements ICTSplash {
    /**
     * Fixed at construction; 10 selects the native branch everywhere below, and any other value,
     * including 0 from a missing config, selects the interstitial branch.
     */
    public final int templateType;
    public NativeAdInfo nativeAdData;
    public AdData interstitialMaterial;
    public CTSplashActivity splashActivity;
    /**
     * Percentage from the config by which applyClickAreaScale resizes a view; 100 or any value at
     * or below 0 leaves the size unchanged.
     */
    public int clickAreaPercent;
    /**
     * Rolled once per instance in the constructor; both applyClickAreaScale and reportClick resize
     * views only when this is true.
     */
    public boolean clickAreaEnlarged;
    /**
     * Set by reportClick; once true, applyClickAreaScale stops resizing.
     */
    public boolean attached;
    /**
     * Set only by initInterView, so it is non-null only for the interstitial path, which
     * recordImpression and destroy rely on to pick their work.
     */
    public ImageTarget interstitialHolder;
    public AdViewHost splashView;
    public CTSplashAdListener splashAdListener;
    public boolean isLandscape;
    public CTAdmNativeInfo nativeInfo;
    public MediaEvents mediaEvents;
    /**
     * OM session for the native path, created in createSplashView and finished and cleared in
     * destroy.
     */
    public OmSessionManager adRenderer;
    public NativeAdViewHandler nativeClickHandler;


    public SplashAdImpl2(SplashAdImpl splashImpl, String adkey, CTAdRequest request) {
        super(splashImpl, adkey, request);
        parentAd = this;
        // A null config gives 0 here, so the interstitial layout is used.
        templateType = adConfig == null ? 0 : adConfig.getDspAdType();
        // 10 selects the native template, anything else the interstitial layout
        if (templateType == 10) {
            nativeInfo = splashImpl.nativeInfo;
            this.nativeAdData = splashImpl.nativeAdData;
        } else {
            this.interstitialMaterial = splashImpl.interstitialMaterial;
        }

        if (adConfig != null) {
            clickAreaPercent = adConfig.getCkaScl();
            int ckAarAndom = adConfig.getCkaPb();

            // nextInt(100) + 1 yields 1 to 100, so a probability of 30 enlarges on rolls 1 to 30,
            // i.e. 30 of 100 outcomes; a probability of 0 or below never enlarges and 100 or more
            // always does.
            int clickAreaRandVal = new Random().nextInt(100) + 1;
            String info = "clickAreaProb:" + ckAarAndom + " random:" + clickAreaRandVal;
            if (LogSwitch.isEnabled()) {
                Log.d("CTBaseAdImpl", info);
            }
            if (clickAreaRandVal <= ckAarAndom) {
                clickAreaEnlarged = true;
            }
        }
    }

    @Override
    public final void attachRequestInfo() {
        super.attachRequestInfo();
        // The handler is needed later by createSplashView's registerView and by onNativeLoaded;
        // without this call on the native path both find it null, and createSplashView skips click
        // registration.
        if (templateType == 10) {
            this.nativeClickHandler = new NativeAdViewHandler(this, nativeInfo, nativeAdData);
        }
    }

    @Override
    public final void prepareAd() {
        // Runs its body only on the first call, so later calls neither replace the close action
        // nor re-apply the listener; splashAdListener is still null here if setSplashAdListener
        // has not been called yet.
        if (listenerHolder == null) {
            listenerHolder = new SplashCloseAction(this);
            setAdListener(splashAdListener);
        }
    }

    @Override
    public final void setSplashAdListener(CTSplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
        setAdListener(splashAdListener);
    }

    public final CountdownAdLayout createSplashView(CTSplashActivity splashActivity) {
        // Returns null after reporting error code 900 when the bid has expired or no content view
        // could be built; callers must handle a null result.
        if (AdUtils.isAdExpired(bid)) {
            reportError("ad is expired", "900");
            return null;
        }
        // Defaults when there is no config: skip button off, no auto-close, 5 seconds skip time.
        int skipType = 0;
        int autoClose = 0;
        int skipTime = 5;


        CTAdConfInfo confInfo = this.adConfig;
        if (confInfo != null) {
            skipType = confInfo.getSkp();
            autoClose = confInfo.getAtc();
            skipTime = confInfo.getSdu();
        }

        AdCallback callback = eventSink;
        if (callback != null) {
            callback.onShowStart();
        }

        ViewGroup splashItemView = null;
        splashView = new AdViewHost(this, splashActivity, listenerHolder, this);
        // Only the config value 1 turns skip and auto-close on; any other value leaves them off.
        splashView.setAllowShowSkip(skipType == 1);
        splashView.setSkipTime(skipTime);
        splashView.setAutoClose(autoClose == 1);
        CTAdTagView adTagView = splashView.adTagView;
        // The ad tag is made visible and clickable only when the bid extension carries a non-empty
        // tag; tapping it opens the popup through showPopup.
        if (adTagView != null && bid != null && bid.ext != null && !TextUtils.isEmpty(bid.ext.getAdTag())) {
            if (adTagView.tagLayout != null) {
                adTagView.tagLayout.setVisibility(View.VISIBLE);
            }
            adTagView.tagButton.setOnClickListener(this::showPopup);
        }

        // Collects every view that forwards clicks to the ad; the same list later becomes the OM
        // session's obstruction list.
        ArrayList<View> clickableViews = new ArrayList<>();
        CTMediaView mediaView = null;

        if (templateType == 10) {
            AdCallback adCallback = eventSink;
            NativeAdInfo nativeAdData = this.nativeAdData;
            boolean landscape = isLandscape;

            LayoutInflater inflater = (LayoutInflater) splashActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // isLandscape is a public field set outside this method and must be set before this
            // call to get the landscape layout.
            splashItemView = (ViewGroup) inflater.inflate(landscape ? R.layout.ct_sdk_layout_native_splash_landscape_ad : R.layout.ct_sdk_layout_native_splash_ad, null);

            if (splashItemView != null) {
                if (splashItemView.getParent() != null) {
                    ((ViewGroup) splashItemView.getParent()).removeView(splashItemView);
                }
                clickableViews.add(splashItemView);

                TextView tv;
                if ((tv = splashItemView.findViewById(R.id.ct_sdk_native_title_tv)) != null) {
                    // Empty texts keep whatever the layout defines, but the view is still made
                    // clickable.
                    if (!TextUtils.isEmpty(nativeAdData.title)) {
                        tv.setText(nativeAdData.title);
                    }
                    clickableViews.add(tv);
                }
                if ((tv = splashItemView.findViewById(R.id.ct_sdk_native_text_tv)) != null) {
                    if (!TextUtils.isEmpty(nativeAdData.subTitle)) {
                        tv.setText(nativeAdData.subTitle);
                    }
                    clickableViews.add(tv);
                }
                if ((tv = splashItemView.findViewById(R.id.ct_sdk_native_cta_btn)) != null) {
                    if (!TextUtils.isEmpty(nativeAdData.callToAction)) {
                        tv.setText(nativeAdData.callToAction);
                    }
                    clickableViews.add(tv);
                }
                ImageView img;
                if ((img = splashItemView.findViewById(R.id.ct_sdk_native_img_iv)) != null) {
                    if (!TextUtils.isEmpty(nativeAdData.iconUrl)) {
                        ImageDownloader.getInstance().loadImageAsync(adCallback, 2, nativeAdData.iconUrl, img);
                    }
                    clickableViews.add(img);
                }

                // When the material has adInfo, the main image is swapped for a CTMediaView that
                // reuses the image's layout params; the new view is appended to the end of the
                // parent, not placed at the image's former index. If the image has no parent or
                // params, no media view is made and the image is not added to the clickable list.
                if ((img = splashItemView.findViewById(R.id.ct_sdk_native_main_img_iv)) != null) {
                    if (nativeAdData.adInfo != null) {
                        ViewGroup.LayoutParams params = img.getLayoutParams();
                        ViewParent vp;
                        if ((vp = img.getParent()) != null && params != null) {
                            ViewGroup parent = (ViewGroup) vp;
                            parent.removeView(img);
                            CTMediaView mv = new CTMediaView(splashActivity);

                            if (mv.getParent() != null) {
                                ViewGroup vg = (ViewGroup) mv.getParent();
                                vg.removeView(mv);
                            }
                            parent.addView(mv, params);
                            clickableViews.add(mv);
                            mediaView = mv;
                        }
                    } else {
                        if (!TextUtils.isEmpty(nativeAdData.imageUrl)) {
                            ImageDownloader.getInstance().loadImageAsync(adCallback, 1, nativeAdData.imageUrl, img);
                        }
                        clickableViews.add(img);
                    }
                }
            }

            if (splashItemView == null) {
                reportError("splashView is null", "900");
                return null;
            }
            // Builds an OM session over the native content, with the clickable views as
            // obstructions, and starts it before sending the loaded event.
            OmSessionManager momentRenderer = new OmSessionManager();
            adRenderer = momentRenderer;
            boolean isVideoAd = false;
            VastProperties vastProperties = null;
            momentRenderer.nativeInfo = nativeInfo;

            if (nativeAdData != null) {
                if (nativeAdData.adInfo != null) {
                    // Skippable after 5 seconds, autoplaying, standalone placement; these
                    // properties are only sent when a video URL is present.
                    vastProperties = VastProperties.createVastPropertiesForSkippableMedia(5, true, Position.STANDALONE);
                    isVideoAd = !TextUtils.isEmpty(nativeAdData.adInfo.getVideoUrl());
                    momentRenderer.adInfo = nativeAdData.adInfo;
                }
            }

            momentRenderer.adView = splashItemView;
            momentRenderer.obstructionViews = clickableViews;
            momentRenderer.createSession(1);
            momentRenderer.startAdSession();

            // Video material shares the session's media events with the media view so playback is
            // reported, and sends the loaded event with the VAST properties; image-only material
            // sends a plain loaded event.
            if (isVideoAd) {
                mediaEvents = momentRenderer.mediaEvents;
                if (mediaView != null) {
                    mediaView.setMediaEvent(mediaEvents);
                }
                momentRenderer.notifyAdLoadedWithProperties(vastProperties);
            } else {
                momentRenderer.notifyAdLoaded();
            }

            if (nativeClickHandler != null) {
                // The false flag is passed as registerView's third argument, which onNativeLoaded
                // receives as useDefaultClick.
                nativeClickHandler.registerView(splashItemView, clickableViews, false);
            }
        } else {
            splashItemView = initInterView(splashActivity);
        }

        if (splashItemView == null) {
            reportError("splashView is null", "900");
            return null;
        }

        // The content is detached from any parent before being added to the host's container; if
        // the container is null the content is not shown, yet the host is still returned.
        ViewGroup itemParent = (ViewGroup) splashItemView.getParent();
        if (itemParent != null) {
            itemParent.removeView(splashItemView);
        }
        if (splashView.adContainer != null) {
            splashView.adContainer.addView(splashItemView);
        }
        // Runs after the content is in place, with the skip settings applied above.
        splashView.updateSkipView();
        View container;

        if ((container = splashView.adContainer) != null) {
            container.setVisibility(View.VISIBLE);
        }
        return splashView;
    }

    @Override
    public final void showAd(Activity activity) {
        // An empty key is not registered, but the activity is still started with that key as its
        // requestId extra.
        if (!TextUtils.isEmpty(adKey)) {
            CTSplashActivity.pendingImpls.put(adKey, this);
        }
        String adKey = this.adKey;
        Context context = AppEnvironment.getInstance().getContext();
        Intent intent = new Intent(context, CTSplashActivity.class);
        intent.putExtra("requestId", adKey);
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public final AdData getAdItem() {
        // For native this is the material's adInfo, which is null for image-only material;
        // otherwise it is the interstitial material.
        if (templateType == 10) {
            return nativeAdData != null ? nativeAdData.adInfo : null;
        }
        return interstitialMaterial;
    }

    //Begin native
    @Override
    public final void onNativeLoaded(ViewGroup adView, List<View> clickViews, boolean useDefaultClick) {
        // Gathers every descendant plus the root and sets up each CTMediaView with the mute state,
        // auto control, a mute button, the material and the click handler as player listener, then
        // wires click listeners.
        try {
            ArrayList<View> childAllViews = new ArrayList<>();
            AdUtils.collectChildViews(adView, childAllViews);
            childAllViews.add(adView);
            for (View view : childAllViews) {
                if (view instanceof CTMediaView) {
                    ((CTMediaView) view).setMute(muted);
                    ((CTMediaView) view).setAutoControl(true);
                    ((CTMediaView) view).addMuteButton();
                    ((CTMediaView) view).showAd(eventSink, nativeAdData);
                    ((CTMediaView) view).setOnPlayerListener(nativeClickHandler);
                }
            }
            AdUtils.setClickListeners(clickViews, childAllViews, nativeClickHandler);
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the attach listener below is still added.
            String errorMsg = "register view click exception:" + e;
            Log.v("CTBaseAdImpl", errorMsg);
        }

        if (adView != null) {
            adView.addOnAttachStateChangeListener(new SplashAttachListener(this, adView));
        }
    }

    @Override
    public final boolean isViewCovered(ViewGroup adView) {
        // Reports the view as never covered, whatever its state.
        return false;
    }

    @Override
    public final boolean isViewVisible(View adView) {
        // Reports the view as always visible, whatever its state.
        return true;
    }
    //End native

    //Begin interstitial
    private ViewGroup initInterView(CTSplashActivity activity) {
        // Defaults with no config: the whole view is clickable and skip time is 5 seconds; with a
        // config, the whole view is clickable only when the value is 1.
        boolean wholeViewClickable = true;
        int skipDuration = 5;
        CTAdConfInfo confInfo = adConfig;
        if (confInfo != null) {
            skipDuration = confInfo.getSdu();
            int st = confInfo.getGlc();
            wholeViewClickable = st == 1;
        }

        // The holder gets config, bid, callback and material before either init method runs below.
        ImageTarget siHolder = new ImageTarget();
        interstitialHolder = siHolder;
        siHolder.skipTime = skipDuration;
        siHolder.globalClick = wholeViewClickable;
        siHolder.splashView = splashView;
        siHolder.adImpl = this;
        siHolder.bid = bid;
        siHolder.eventSink = eventSink;
        // Returns interstitialMaterial here, since this method runs only when templateType is not
        // 10.
        siHolder.adItem = getAdItem();
        siHolder.supportsVideo = supportsVideo;
        siHolder.muted = muted;

        ViewGroup adView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ct_sdk_layout_interstitial_splash, null);
        if (adView != null) {
            if (adView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) adView.getParent();
                viewGroup.removeView(adView);
            }
            siHolder.rootView = adView;
            if (wholeViewClickable) {
                siHolder.clickViews.add(adView);
            }
            siHolder.webViewContainer = adView.findViewById(R.id.ct_sdk_inter_splash_webview);
            siHolder.blurImageView = adView.findViewById(R.id.ct_sdk_inter_splash_blur_iv);
            siHolder.mediaView = adView.findViewById(R.id.ct_sdk_inter_splash_media_view);
            if (siHolder.mediaView != null) {
                siHolder.clickViews.add(siHolder.mediaView);
            }
            siHolder.mainImageView = adView.findViewById(R.id.ct_sdk_inter_splash_main_img_iv);
            if (siHolder.mainImageView != null) {
                siHolder.clickViews.add(siHolder.mainImageView);
            }
            siHolder.muteImageView = adView.findViewById(R.id.ct_sdk_inter_splash_mute_iv);
            if (siHolder.muteImageView != null) {
                // Marks the mute image so it can be told apart from the other clickable views.
                siHolder.muteImageView.setTag("ct_sdk_native_mute_tag");
                siHolder.clickViews.add(siHolder.muteImageView);
            }

            try {
                // Video support picks a web view setup, otherwise a native view setup; any
                // Throwable drops the whole view, so createSplashView reports "splashView is
                // null".
                if (siHolder.supportsVideo) {
                    siHolder.initWebView();
                } else {
                    siHolder.initNativeView(activity);
                }
            } catch (Throwable exception) {
                exception.printStackTrace();
                adView = null;
            }
        }
        if (adView != null) {
            adView.addOnAttachStateChangeListener(new SplashAttachListener(this, adView));
        }
        return adView;
    }

    //End interstitial

    @Override
    public final void recordImpression(ViewGroup adView) {
        // Forwards the impression to whichever OM session exists, the native adRenderer or the
        // interstitial holder's session, and for the interstitial also runs the page-load
        // handling.
        super.recordImpression(adView);
        if (adRenderer != null) {
            adRenderer.notifyImpression();
        }

        if (interstitialHolder != null) {
            if (interstitialHolder.omSession != null) {
                interstitialHolder.omSession.notifyImpression();
            }
            AdUtils.handlePageLoad(interstitialHolder.rootView, interstitialHolder.webView);
        }
    }

    @Override
    public final void reportClick() {
        super.reportClick();
        // Marks the ad as clicked so applyClickAreaScale no longer resizes anything.
        attached = true;
        AdViewHost adViewHost = splashView;
        if (adViewHost != null) {
            if (adViewHost.viewCallback != null) {
                // After a click, when the enlarged roll was true, the close view is set to a 20dp
                // square, e.g. 60px on a 3.0-density screen.
                int defaultSize = DensityUtils.dpToPx(adViewHost.getContext(), 20);
                SplashAdImpl2 impl = adViewHost.viewCallback;
                View view = adViewHost.closeView;
                if (view != null) {
                    if (impl.clickAreaEnlarged) {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        if (params != null) {
                            params.width = defaultSize;
                            params.height = defaultSize;
                            view.setLayoutParams(params);
                        }
                    }
                }
            }

            if (adViewHost.viewCallback != null) {
                SplashAdImpl2 impl = adViewHost.viewCallback;
                View view = adViewHost.skipClickView;
                // The skip view is restored to the width and height stored in the host; the
                // enlarged flag is read from the host's callback instance rather than from this
                // one.
                int skipW = adViewHost.skipWidth;
                int skipH = adViewHost.skipHeight;
                if (view != null && impl.clickAreaEnlarged) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params != null) {
                        params.width = skipW;
                        params.height = skipH;
                        view.setLayoutParams(params);
                    }
                }
            }
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        // super.destroy runs on every call, but the release below runs only once thanks to the
        // canceled flag.
        if (canceled) {
            return;
        }
        canceled = true;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        //release native
        OmSessionManager moment = adRenderer;
        // Native release: finishes the OM session, removes obstructions and drops the reference.
        if (moment != null) {
            moment.finishAdSession();
            moment.removeObstructions();
            adRenderer = null;
        }

        //release interstitial
        ImageTarget siHolder = interstitialHolder;
        // Interstitial release: stops the player, clears its media events and finishes the
        // session; the video path destroys the web view, the native-view path removes
        // obstructions.
        if (siHolder != null) {
            if (siHolder.mediaView != null) {
                siHolder.mediaView.releasePlayer();
                siHolder.mediaView.mediaEvents = null;
            }

            if (siHolder.omSession != null) {
                siHolder.omSession.finishAdSession();
                if (siHolder.supportsVideo) {
                    siHolder.omSession.destroyWebView(siHolder.webViewContainer);
                } else {
                    siHolder.omSession.removeObstructions();
                }
                siHolder.omSession = null;
            }
        }

    }

    /**
     * Example: percent 150 on a 40x40 view gives factor 1.5 and a 60x60 view; percent 33 on 40
     * gives 13.2, truncated to 13. Nothing changes once a click was reported, when the roll was
     * false, or when params are missing.
     */
    public final void applyClickAreaScale(View clickAreaLoo) {
        if (!attached) {
            if (clickAreaPercent == 100 || clickAreaPercent <= 0) {
                return;
            }

            if (clickAreaLoo != null && clickAreaEnlarged) {
                ViewGroup.LayoutParams params = clickAreaLoo.getLayoutParams();
                if (params == null) {
                    return;
                }
                float scaleFactor = 1.0f * clickAreaPercent / 100;
                int width = params.width;
                int height = params.height;
                params.width = (int) (scaleFactor * width);
                params.height = (int) (scaleFactor * height);
                clickAreaLoo.setLayoutParams(params);
            }
        }
    }


}
