/*
 * Builds and shows a full-screen splash ad with two rendering paths, chosen by the DSP ad type
 * read from the ad config. Type 10 fills a native layout from the native info, and any other type
 * hands the loader's VAST config to a InterstitialSplashFactory. showAd registers the ad in
 * CTSplashActivity.pendingSplashes under its adId and launches that activity. createSplashView,
 * which takes that activity type, builds a SplashCountdownLayout countdown view around the content.
 * OMID sessions, click-area scaling of the logo and close views, and click state all hang off that
 * view, and destroy tears them down once.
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

import io.carty.bidad.sdk.internal.FrequencyManager;
import io.carty.bidad.sdk.internal.adverts.ui.CTSplashActivity;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTAdTagView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTSplash;
import io.carty.bidad.sdk.openapi.splash.CTSplashAdListener;

import java.util.ArrayList;
import java.util.List;

public final class SplashAdImpl extends BaseAdImpl implements ICTSplash {
    public CTSplashActivity splashActivity;
    public CTAdmNativeInfo admNativeInfo;
    public NativeAdInfo mNativeAdInfo;
    public CTSplashAdListener splashAdListener;
    public InterstitialSplashFactory interstitialSplash;
    /**
     * Percentage that applyScale applies to the logo size; a value of 100, or any value at or
     * below 0, leaves the logo untouched.
     */
    public int clickAreaScale;
    /**
     * Set once in the constructor from FrequencyManager for the "ctSplashAd" key; it gates both
     * the enlargement in applyScale and the reset in onClick.
     */
    public boolean clickAreaScaleEnabled;
    public NativeAdProxy nativeAdProxy;
    public boolean impressed;
    /**
     * Countdown view built by createSplashView; destroy clears its listener and owner reference
     * and then drops it.
     */
    public SplashCountdownLayout splashView;
    /**
     * Set by onClick; once true, applyScale no longer enlarges the logo.
     */
    public boolean clicked;
    /**
     * Fixed at construction; 10 selects the native rendering path everywhere in this class, and
     * every other value selects the VAST path.
     */
    public final int adType;
    public VastConfig vastConfig;
    public MediaEvents mediaEvents;
    public boolean isLandscape;

    public SplashAdImpl(SplashAdLoader splashAdLoader, String adId, CTAdRequest adRequest) {
        super(splashAdLoader, adId, adRequest);
        parent = this;
        // Defaults to 0, and therefore to the VAST path, when no ad config is present.
        adType = adConf == null ? 0 : adConf.getDspAdType();
        // Only the data for the chosen path is copied from the loader, so the fields of the other
        // path stay null.
        if (adType == 10) {
            this.admNativeInfo = splashAdLoader.nativeInfo;
            this.mNativeAdInfo = splashAdLoader.resource;
        } else {
            this.vastConfig = splashAdLoader.vastConfig;
        }
        // Without a config, clickAreaScale stays 0 and scaling stays disabled, so applyScale never
        // changes the logo.
        if (adConf != null) {
            clickAreaScale = adConf.getCkaScl();
            clickAreaScaleEnabled = FrequencyManager.getInstance().shouldShowClickAreaEffect(adConf, "ctSplashAd");
        }

    }

    @Override
    public final void prepare() {
        // The proxy needs the native info copied in the constructor, so it exists only on the
        // native path and only after the base preparation has run.
        super.prepare();
        if (adType == 10)
            this.nativeAdProxy = new NativeAdProxy(this, admNativeInfo, mNativeAdInfo);
    }

    @Override
    public final void onPrepare() {
        // Creates the SplashCloseAction holder at most once, then applies whatever listener
        // setSplashAdListener stored, which may still be null.
        if (listenerHolder == null) {
            listenerHolder = new SplashCloseAction(this);
            setAdListener(splashAdListener);
        }
    }

    @Override
    public final int getAdType() {
        // Constant type code reported for every splash, whatever adType is.
        return 30;
    }

    @Override
    public final void setSplashAdListener(CTSplashAdListener splashAdListener) {
        // The listener is kept in a field so onPrepare can apply it again once the holder exists.
        this.splashAdListener = splashAdListener;
        setAdListener(this.splashAdListener);
    }

    public final CountdownLayout createSplashView(final CTSplashActivity activity) {
        // An expired bid is reported with code 24 and "900" and yields null, so callers must
        // handle a missing view.
        if (AdUtils.isAdExpired(bid)) {
            reportError("ad is expired", 24, "900");
            return null;
        }
        // Defaults without a config are no skip button, no auto close, a skip time of 5 and the
        // close option enabled; a config replaces all four values together.
        int allowSkip = 0;
        int autoClose = 0;
        int skipTime = 5;
        int closeOption = 1;
        if (adConf != null) {
            allowSkip = adConf.getSkp();
            autoClose = adConf.getAtc();
            skipTime = adConf.getSdu();
            closeOption = adConf.getGlc();
        }

        // The countdown layout is built before either branch because both branches put their content
        // into its contentLayout and take the ad tag view from it.
        splashView = new SplashCountdownLayout(this, activity, listenerHolder, SplashAdImpl.this);
        splashView.setAllowShowSkip(allowSkip == 1);
        splashView.setSkipTime(skipTime);
        splashView.setAutoClose(autoClose == 1);
        // Tapping the ad tag opens the advertiser popup.
        View.OnClickListener adTagClickListener = SplashAdImpl.this::showAdvertiserPopup;
        CTAdTagView adTagView = splashView.adTagView;
        if (adTagView != null) {
            AdUtils.setAdvertiserLinkClick(bid, adTagView, adTagClickListener);
        }
        if (adType == 10) {//Native广告
            CTMediaView mediaView = null;
            // Every view placed in the native layout is collected here; the same list becomes the
            // OMID obstructions, goes to the proxy's onRender and, when sldClick is set, receives
            // touch listeners.
            final ArrayList<View> obstructions = new ArrayList<>();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // isLandscape only switches the layout resource; the same view ids are looked up in
            // either layout.
            int layoutId = isLandscape
                    ? R.layout.ct_sdk_layout_native_splash_landscape_ad
                    : R.layout.ct_sdk_layout_native_splash_ad;
            ViewGroup contentView = (ViewGroup) inflater.inflate(layoutId, null);
            if (contentView != null) {
                // Android refuses to add a view that still has a parent, so the view is detached
                // first; the same step is repeated before each addView below.
                if (contentView.getParent() != null) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                obstructions.add(contentView);
                TextView titleView = (TextView) contentView.findViewById(R.id.ct_sdk_native_title_tv);
                if (titleView != null) {
                    // A missing id is skipped and an empty string leaves the layout's own text in
                    // place, but any view that is present goes into the obstructions either way.
                    if (!TextUtils.isEmpty(mNativeAdInfo.title)) {
                        titleView.setText(mNativeAdInfo.title);
                    }
                    obstructions.add(titleView);
                }
                TextView textView = (TextView) contentView.findViewById(R.id.ct_sdk_native_text_tv);
                if (textView != null) {
                    if (!TextUtils.isEmpty(mNativeAdInfo.subTitle)) {
                        textView.setText(mNativeAdInfo.subTitle);
                    }
                    obstructions.add(textView);
                }
                TextView ctaButton = (TextView) contentView.findViewById(R.id.ct_sdk_native_cta_btn);
                if (ctaButton != null) {
                    if (!TextUtils.isEmpty(mNativeAdInfo.callToAction)) {
                        ctaButton.setText(mNativeAdInfo.callToAction);
                    }
                    obstructions.add(ctaButton);
                }
                ImageView iconView = (ImageView) contentView.findViewById(R.id.ct_sdk_native_img_iv);
                if (iconView != null) {
                    if (!TextUtils.isEmpty(mNativeAdInfo.iconUrl)) {
                        ImageLoader.getInstance().loadImage(iconView, mNativeAdInfo.iconUrl, 2, eventTracker);
                    }
                    obstructions.add(iconView);
                }
                ImageView mainImageView = (ImageView) contentView.findViewById(R.id.ct_sdk_native_main_img_iv);
                if (mainImageView != null) {
                    if (mNativeAdInfo.adData != null) {
                        // Video ads replace the main image with a media view in the same place
                        ViewGroup.LayoutParams layoutParams = mainImageView.getLayoutParams();
                        ViewParent mainImageParent = mainImageView.getParent();
                        // Without a parent or layout params no swap happens: the image stays, yet
                        // neither it nor a media view is added to the obstructions, and mediaView
                        // remains null.
                        if (mainImageParent != null && layoutParams != null) {
                            ViewGroup mainImageGroup = (ViewGroup) mainImageParent;
                            mainImageGroup.removeView(mainImageView);
                            CTMediaView videoView = new CTMediaView(activity);
                            if (videoView.getParent() != null) {
                                ((ViewGroup) videoView.getParent()).removeView(videoView);
                            }
                            // Reusing the image's layout params keeps the media view at the same
                            // size and position.
                            mainImageGroup.addView(videoView, layoutParams);
                            obstructions.add(videoView);
                            mediaView = videoView;
                        }
                    } else {
                        if (!TextUtils.isEmpty(mNativeAdInfo.imageUrl)) {
                            ImageLoader.getInstance().loadImage(mainImageView, mNativeAdInfo.imageUrl, 1, eventTracker);
                        }
                        obstructions.add(mainImageView);
                    }
                }
            }
            // A null inflation is reported like an expiry and returns null before any OMID session
            // exists.
            if (contentView == null) {
                reportError("splashView is null", 24, "900");
                return null;
            }
            omidSession = new OmidSessionWrapper();
            omidSession.nativeInfo = admNativeInfo;
            VastProperties adProperties = null;
            boolean isVideoContent = false;
            if (mNativeAdInfo != null && mNativeAdInfo.adData != null) {
                // Video data gets VAST properties that mark the media as skippable after 5
                // seconds, autoplaying and standalone; they are only sent when the media URL is
                // non-empty.
                adProperties = VastProperties.createVastPropertiesForSkippableMedia(5f, true, Position.STANDALONE);
                isVideoContent = !TextUtils.isEmpty(mNativeAdInfo.adData.getVideoUrl());
                omidSession.videoConfig = mNativeAdInfo.adData;
            }
            omidSession.adView = contentView;
            omidSession.obstructions = obstructions;
            // The session is created and started before the load notification below, which is sent
            // through it.
            omidSession.createSession(1);
            omidSession.startSession();
            if (isVideoContent) {
                // mediaEvents is read only after the session has started and is shared with the
                // media view created above, when one exists.
                mediaEvents = omidSession.mediaEvents;
                if (mediaView != null)
                    mediaView.setMediaEvent(mediaEvents);
                omidSession.notifyVastLoaded(adProperties);
            } else {
                omidSession.notifyLoaded();
            }

            // The proxy renders over the same obstructions, and touch listeners are bound only
            // when sldClick is set.
            if (nativeAdProxy != null) {
                nativeAdProxy.container = contentView;
                nativeAdProxy.nativeAd.onRender(contentView, obstructions, false);
                if (sldClick)
                    nativeAdProxy.bindTouchListeners(obstructions);
            }
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            if (splashView.adContainer != null) {
                splashView.adContainer.addView(contentView);
            }
            // onContentAdded runs after the content is attached and before the content layout is
            // made visible; a null contentLayout skips both of those steps but still triggers this
            // call.
            splashView.setupSkipView();
            if (splashView.adContainer != null) {
                splashView.adContainer.setVisibility(View.VISIBLE);
            }
            return splashView;
        } else {
            // Non-native path: the holder receives the skip time, the close option (glc equal to
            // 1) and the countdown layout, and then builds its own view.
            interstitialSplash = new InterstitialSplashFactory();
            interstitialSplash.skipTime = skipTime;
            interstitialSplash.closeEnabled = closeOption == 1;
            interstitialSplash.countdownLayout = splashView;
            if (splashView != null)
                interstitialSplash.adTagView = splashView.getAdTagView();
            ViewGroup renderView = interstitialSplash.createView(activity, this);
            if (renderView == null) {
                reportError("splashView is null", 24, "900");
                return null;
            }
            if (sldClick)
                interstitialSplash.prepareView();
            // Attach-state changes of the rendered view are reported to this ad through
            // ViewAttachListener, as onRender does for native containers.
            renderView.addOnAttachStateChangeListener(new ViewAttachListener(this, renderView));
            if (renderView.getParent() != null) {
                ((ViewGroup) renderView.getParent()).removeView(renderView);
            }
            if (splashView.adContainer != null) {
                splashView.adContainer.addView(renderView);
            }
            splashView.setupSkipView();
            if (splashView.adContainer != null) {
                splashView.adContainer.setVisibility(View.VISIBLE);
            }
            return splashView;
        }
    }

    @Override
    public final void showAd(Activity activity) {
        // Only the call that flips the flag from false to true proceeds; any call that finds it
        // already true reports error 30001 through the listener holder, if there is one.
        if (destroyed.compareAndSet(false, true)) {
            if (eventTracker != null) {
                eventTracker.reportShowStart();
            }
            // When canShow is false the flag still stays set, so no later call can show this ad.
            if (canShow()) {
                final String localId = adId;
                if (!TextUtils.isEmpty(localId)) {
                    try {
                        // The ad is published under its adId before the activity starts, and the
                        // same id travels as the "requestId" extra, pairing the launched activity
                        // with this instance; an empty adId skips registration but still launches.
                        CTSplashActivity.pendingSplashes.put(localId, this);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                final String requestId = adId;
                final AdEventTracker tracker = eventTracker;
                try {
                    // The context comes from DeviceInfo rather than the caller's activity, so
                    // FLAG_ACTIVITY_NEW_TASK is added, which Android requires when starting from a
                    // non-Activity context.
                    final Context context = DeviceInfo.getInstance().getContext();
                    Intent intent = new Intent(context, CTSplashActivity.class);
                    intent.putExtra("requestId", requestId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // A failed launch ends the show with code 24 and the exception message; errors
                    // from that report are swallowed.
                    if (tracker != null) {
                        try {
                            tracker.reportShowEnd(24, throwable.getMessage());
                        } catch (Throwable ignored) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }
        } else if (listenerHolder != null)
            listenerHolder.notifyShowFailed(new CTAdError(30001, "no ad to show"));
    }

    @Override
    public final VastConfig getAdData() {
        // Native ads carry their VAST data inside the native info, which may be null, while the
        // other path returns the loader's video config.
        if (adType == 10) {
            return mNativeAdInfo != null ? mNativeAdInfo.adData : null;
        } else {
            return vastConfig;
        }
    }

    @Override
    public final void onRender(ViewGroup container, List<View> clickableViews, boolean nativeVideoAd) {
        // Scans every descendant plus the container itself and sets up each CTMediaView with the
        // current mute state, auto control, a mute button, the native info for playback and the
        // proxy as player listener; the same candidate list then goes to
        // AdUtils.setClickListeners. Any exception is only logged, and the attach listener is
        // registered regardless.
        try {
            ArrayList<View> candidates = new ArrayList<>();
            AdUtils.collectChildViews(container, candidates);
            candidates.add(container);
            for (View candidate : candidates) {
                if (candidate instanceof CTMediaView) {
                    ((CTMediaView) candidate).setMute(muted);
                    ((CTMediaView) candidate).setAutoControl(true);
                    ((CTMediaView) candidate).showAd(eventTracker, mNativeAdInfo);
                    ((CTMediaView) candidate).addMuteButton();
                    ((CTMediaView) candidate).setOnPlayerListener(nativeAdProxy);
                }
            }

            AdUtils.setClickListeners(clickableViews, candidates, nativeAdProxy);
        } catch (Exception e) {
            Log.v("CTBaseAdImpl", "register view click exception:" + e);
        }
        if (container != null)
            container.addOnAttachStateChangeListener(new ViewAttachListener(this, container));
    }

    @Override
    public final boolean isCovered(ViewGroup viewGroup) {
        // Both checks are fixed: the splash is treated as never covered and always visible enough.
        return false;
    }

    @Override
    public final boolean isVisibleEnough(View splashView) {
        return true;
    }

    @Override
    public final void onImpression(ViewGroup adRenderView) {
        // After the base handling, the impression goes to whichever OMID session exists, this
        // class's native one or the holder's own, and the holder's container children are then
        // collected into its childViews list.
        super.onImpression(adRenderView);
        impressed = true;

        if (omidSession != null) {
            omidSession.notifyImpression();
        }

        if (interstitialSplash != null) {
            if (interstitialSplash.omidSession != null)
                interstitialSplash.omidSession.notifyImpression();
            AdUtils.collectChildViews(interstitialSplash.container, interstitialSplash.childViews);
        }
    }

    @Override
    public final void onClick() {
        super.onClick();
        // Setting clicked first stops applyScale from enlarging again; the close view then returns
        // to a 26 dp square and the logo to its stored logoWidth and logoHeight, each only when
        // scaling was enabled for the owner ad.
        clicked = true;
        if (this.splashView != null) {
            /*
             * Restore the scaled close and logo views to their normal size after a click.
             */
            SplashCountdownLayout countdownLayout = this.splashView;
            if (countdownLayout.splashAd != null) {
                int closeSize = DensityUtils.dpToPx(countdownLayout.getContext(), 26);
                SplashAdImpl ownerAd = countdownLayout.splashAd;
                View closeView = countdownLayout.closeView;
                if (closeView != null && ownerAd.clickAreaScaleEnabled) {
                    ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = closeSize;
                        layoutParams.height = closeSize;
                        closeView.setLayoutParams(layoutParams);
                    }
                }
            }
            SplashAdImpl ownerAd = countdownLayout.splashAd;
            if (ownerAd != null) {
                View logoView = countdownLayout.skipClickView;
                int logoWidth = countdownLayout.skipWidth;
                int logoHeight = countdownLayout.skipHeight;
                if (logoView != null && ownerAd.clickAreaScaleEnabled) {
                    ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = logoWidth;
                        layoutParams.height = logoHeight;
                        logoView.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    @Override
    public final void destroy() {
        try {
            // isShown is the once-only guard here: a second destroy returns at once.
            if (isShown)
                return;
            isShown = true;
            if (splashView != null) {
                // Clearing the countdown layout's listener and ad cuts its references back to this
                // ad before it is dropped.
                splashView.adCallback = null;
                splashView.splashAd = null;
                splashView = null;
            }
            if (nativeAdProxy != null) {
                nativeAdProxy.container = null;
                nativeAdProxy = null;
            }
            if (aboutPopup != null && aboutPopup.isShowing())
                aboutPopup.dismiss();
            if (omidSession != null) {
                // The OMID session is finished before its obstructions are removed and the
                // reference is cleared.
                omidSession.finishSession();
                omidSession.removeObstructions();
                omidSession = null;
            }
            if (interstitialSplash != null) {
                interstitialSplash.release();
                interstitialSplash = null;
            }
            splashActivity = null;
            // Base teardown runs last; any throwable from the sequence is printed and swallowed,
            // and isShown is already true, so a partial teardown is not retried.
            super.destroy();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /*
     * Scales the view by the configured percentage until the ad has been clicked.
     */
    public final void applyScale(View logoView) {
        if (clicked || clickAreaScale == 100)
            return;
        if (clickAreaScale <= 0)
            return;
        if (logoView == null)
            return;
        if (!clickAreaScaleEnabled)
            return;
        ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
        if (layoutParams == null)
            return;
        // Example: clickAreaScale 150 on a 40 by 20 layout gives a scale of 1.5 and a 60 by 30
        // view; the int cast truncates toward zero.
        float scale = clickAreaScale * 1.0f / 100;
        int logoWidth = layoutParams.width;
        int logoHeight = layoutParams.height;
        layoutParams.width = (int) (scale * logoWidth);
        layoutParams.height = (int) (scale * logoHeight);
        logoView.setLayoutParams(layoutParams);
    }
}
