/*
 * Builds the content of a splash that is not a native template, on ct_sdk_layout_interstitial_splash.
 * An HTML adm (htmlAd) is loaded into a web view whose WebPageListener is SplashAdListener; a
 * VAST ad plays in the layout's CTMediaView with the mute toggle, or shows its end-card image over a
 * blurred copy when it has no media file. ready is set once the view is built and cleared by
 * release, and finish runs when the page has loaded.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import io.carty.bidad.sdk.internal.adverts.ui.CTSplashActivity;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTAdTagView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ready is true only after createView has finished building the view, and release sets it back to
 * false. When closeEnabled is set, the whole ad view becomes a click target.
 */
public final class InterstitialSplashFactory {
    public int skipTime;
    public boolean closeEnabled;
    public SplashCountdownLayout countdownLayout;
    public CTAdTagView adTagView;
    public OmidSessionWrapper omidSession;
    public ViewGroup container;
    /**
     * The views that take clicks; they are also the OMID obstructions, and onImpression adds the
     * container's children.
     */
    public final ArrayList childViews = new ArrayList();
    public boolean ready;
    public WebView webView;
    public SplashAdImpl splashAd;
    public AdEventTracker eventTracker;
    /**
     * Set by release and never reset.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public ImageView imageView;
    public Bitmap bitmap;
    public ImageView secondaryImageView;
    public CTMediaView mediaView;

    /**
     * Returns null when the layout cannot be inflated or the content cannot be set up.
     */
    public ViewGroup createView(CTSplashActivity activity, SplashAdImpl ad) {
        splashAd = ad;
        eventTracker = ad.eventTracker;
        // The layout is inflated without a parent, so a null result is the only failure handled
        // before the try block.
        ViewGroup adView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ct_sdk_layout_interstitial_splash, null);
        if (adView == null) {
            return null;
        }
        container = adView;
        // The root view becomes a click target. Because childViews is also the OMID obstruction
        // list, the root view is registered as an obstruction too.
        if (closeEnabled) {
            childViews.add(adView);
        }
        try {
            // The HTML path creates no OMID session here. finish creates one once the page has
            // loaded, and finish does nothing when a session already exists.
            if (ad.htmlAd) {
                ViewGroup webHost = adView.findViewById(R.id.ct_sdk_inter_splash_webview);
                BaseAdWebView webView = new BannerWebView(activity);
                webView.setLoadListener(new SplashAdListener(this));
                webHost.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                this.webView = webView;
                webView.loadDataWithBaseURL(null, ad.bid.getAdm(), "text/html", "UTF-8", null);
            } else {
                mediaView = adView.findViewById(R.id.ct_sdk_inter_splash_media_view);
                imageView = adView.findViewById(R.id.ct_sdk_inter_splash_main_img_iv);
                secondaryImageView = adView.findViewById(R.id.ct_sdk_inter_splash_blur_iv);
                View muteView = adView.findViewById(R.id.ct_sdk_inter_splash_mute_iv);
                NativeAdInfo info = new NativeAdInfo();
                info.adData = ad.vastConfig;
                // If the media view is missing or loadVastVideo returns false, the ad shows the
                // end-card image instead of video.
                if (mediaView != null && mediaView.loadVastVideo(ad.vastConfig)) {
                    childViews.add(mediaView);
                    mediaView.setMute(ad.muted);
                    mediaView.setAutoControl(true);
                    mediaView.setOnPlayerListener(new NativeAdProxy(ad, null, info));
                    if (muteView != null) {
                        // The tag lets onViewClick treat a click on this view as a mute toggle
                        // rather than an ad click, and it keeps prepareView from attaching the
                        // touch listener.
                        muteView.setTag("ct_sdk_native_mute_tag");
                        muteView.setVisibility(View.VISIBLE);
                        muteView.setBackgroundResource(ad.muted ? R.drawable.ct_sdk_ic_video_mute : R.drawable.ct_sdk_ic_video_no_mute);
                        childViews.add(muteView);
                    }
                } else {
                    if (mediaView != null) {
                        mediaView.setVisibility(View.GONE);
                        // Clearing mediaView makes the later steps treat this as an image ad:
                        // there is no media-event hookup, no mute handling in onViewClick and no
                        // player release in release.
                        mediaView = null;
                    }
                    if (imageView != null) {
                        childViews.add(imageView);
                        // The end-card download runs asynchronously; its callback receives this
                        // factory and the activity.
                        ImageLoader.getInstance().downloadImage(AdUtils.getEndCardUrl(ad.vastConfig), 3, eventTracker, new NativeImageCallback(this, activity));
                    }
                }
                omidSession = new OmidSessionWrapper();
                omidSession.adView = adView;
                omidSession.videoConfig = ad.vastConfig;
                // The session gets the same list object as childViews, not a copy, so views added
                // to childViews after this line are seen by the session too.
                omidSession.obstructions = childViews;
                omidSession.createSession(1);
                omidSession.startSession();
                // Media events are wired up only when a video is actually playing, and they are
                // stored on the ad as well.
                if (mediaView != null) {
                    ad.mediaEvents = omidSession.mediaEvents;
                    mediaView.setMediaEvent(ad.mediaEvents);
                }
                omidSession.notifyLoaded();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        // Listeners are attached after the try block, so they cover the views that either content
        // path added to childViews.
        View.OnClickListener clickListener = this::onViewClick;
        for (Object view : childViews) {
            ((View) view).setOnClickListener(clickListener);
        }
        ready = true;
        return adView;
    }

    /**
     * The sld-click form: a touch on any click view counts as the click.
     */
    public void prepareView() {
        TouchClickListener touchListener = new TouchClickListener(this::onViewClick);
        for (Object view : childViews) {
            // The mute view keeps only its click listener, so touching it toggles sound and is
            // never counted as an ad click.
            if (!"ct_sdk_native_mute_tag".equals(((View) view).getTag())) {
                ((View) view).setOnTouchListener(touchListener);
            }
        }
    }

    public void onViewClick(View view) {
        // release clears splashAd, so any click that arrives after release is ignored.
        if (splashAd == null) {
            return;
        }
        if (mediaView != null && "ct_sdk_native_mute_tag".equals(view.getTag())) {
            mediaView.setMute(!mediaView.muted);
            view.setBackgroundResource(mediaView.muted ? R.drawable.ct_sdk_ic_video_mute : R.drawable.ct_sdk_ic_video_no_mute);
            return;
        }
        splashAd.onClick();
        // An HTML ad without a VAST config passes a null click-through URL to handleClick.
        String url = splashAd.vastConfig == null ? null : splashAd.vastConfig.getClickThroughUrl();
        splashAd.handleClick(url, null);
    }

    /**
     * The page has loaded: the web view gets its OMID session.
     */
    public void finish() {
        // The guard makes this run at most once, only for the web-view path (the VAST path already
        // holds a session), and never after release.
        if (omidSession != null || webView == null || splashAd == null) {
            return;
        }
        omidSession = new OmidSessionWrapper();
        omidSession.verificationScript = splashAd.bid.getAdm();
        omidSession.webView = webView;
        omidSession.createSession(2);
        omidSession.startSession();
        omidSession.notifyLoaded();
    }

    public void release() {
        // ready and cancelled are set first, before any teardown step that could fail.
        ready = false;
        cancelled.set(true);
        if (mediaView != null) {
            mediaView.releasePlayer();
            mediaView.mediaEvents = null;
        }
        if (omidSession != null) {
            omidSession.finishSession();
            // For the HTML path the session gets the web view's host container to destroy; the
            // VAST path only removes its obstructions.
            if (webView != null) {
                omidSession.destroyWebView((ViewGroup) webView.getParent());
            } else {
                omidSession.removeObstructions();
            }
            omidSession = null;
        } else if (webView != null) {
            webView.destroy();
        }
        webView = null;
        splashAd = null;
    }
}
