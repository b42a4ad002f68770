/*
 * Native ad object given to the app. It builds its views and links them to clicks, impressions,
 * OMID measurement and cleanup. prepare creates the NativeAdProxy used for clicks and playback.
 * getMediaView or getNativeAdView build the media view. registerViewForInteraction then runs
 * onRender, which scans the app's container, wires the media view and ad-choice icon, starts an
 * OMID session and calls tryShow. destroy only does work after a successful
 * registerViewForInteraction, and only once.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iab.omid.library.cartyio.adsession.media.Position;
import com.iab.omid.library.cartyio.adsession.media.VastProperties;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTNative;
import io.carty.bidad.sdk.openapi.nativead.CTNativeAdListener;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdImpl extends BaseAdImpl implements ICTNative {

    public final CTAdmNativeInfo nativeInfo;
    public final NativeAdInfo adData;
    public NativeViewBinder expressView;
    public CTMediaView mediaView;
    public NativeAdProxy interactionHelper;
    /**
     * -1 marks the size as not yet computed; getVisibleCheckSize then caches the result, including
     * 0.
     */
    public int visibleCheckSize = -1;
    public CTNativeAdListener nativeAdListener;

    public NativeAdImpl(NativeAdTask task, String placementId, CTAdRequest request) {
        super(task, placementId, request);
        // The ad stores itself as its own parent for BaseAdImpl.
        this.parent = this;
        nativeInfo = task.nativeInfo;
        adData = task.resource;
        if (bid != null){
            baseAd.setNativeInfo(adData);
        }
    }

    /**
     * interactionHelper is created here, after the base prepare; registerViewForInteraction
     * returns early while it is null.
     */
    @Override
    public final void prepare() {
        super.prepare();
        interactionHelper = new NativeAdProxy(this, nativeInfo, adData);
    }

    @Override
    public final void onPrepare() {
        // The dispatcher is created only once; the listener saved by registerViewForInteraction is
        // attached to it.
        if (listenerHolder == null) {
            listenerHolder = new AdCallbackDispatcher();
            setAdListener(nativeAdListener);
        }
    }

    @Override
    public final int getAdType() {
        return 10;
    }

    /**
     * 获取混合渲染视图
     *
     * @return 混合渲染视图
     */
    @Override
    public final View getMediaView(Context context) {

        // Built on the first call only, so later calls return the same view, even if the context
        // is different.
        if (mediaView == null) {
            mediaView = new CTMediaView(context);
            mediaView.addOnAttachStateChangeListener(new ActivityAttachListener(this));
            mediaView.showAd(eventTracker, adData);
        }
        return mediaView;
    }

    /**
     * 获取原生混合渲染控件组
     *
     * @return 原生混合渲染控件组，如果不支持模板渲染，返回null
     */
    @Override
    public final View getNativeAdView(Context context, CTNativeAdListener nativeAdListener) {

        // Template views exist only when the config's rendering type is 2; otherwise the app gets
        // null.
        if (adConf == null || adConf.getRendering_type() != 2) {
            Log.i("CartySDK", "not support express ad");
            return null;
        }

        if (expressView == null) {
            expressView = new NativeViewBinder(context, this);
            mediaView = expressView.mediaView;
            if (mediaView != null) {
                mediaView.addOnAttachStateChangeListener(new ActivityAttachListener(this));
                mediaView.showAd(eventTracker, adData);
            }
        }
        if (expressView != null) {
            // Runs on every call, but only the first call through registerViewForInteraction
            // renders; later calls report show-failed.
            registerViewForInteraction(expressView.container, expressView.views, nativeAdListener);
            return expressView.container;
        }
        return null;
    }

    @Override
    public final void registerViewForInteraction(ViewGroup container, List views, CTNativeAdListener listener) {
        this.nativeAdListener = listener;
        setAdListener(listener);
        // destroyed goes from false to true on the first call only; every later call gets error
        // 30001. destroy needs this flag to be true.
        if (!destroyed.compareAndSet(false, true)) {
            if (listenerHolder != null) {
                listenerHolder.notifyShowFailed(new CTAdError(30001, "no ad to show"));
            }
            return;
        }
        if (eventTracker != null) {
            eventTracker.reportShowStart();
        }
        // When canShow is false or prepare has not run, nothing is rendered, although show start
        // was already reported.
        if (!canShow() || interactionHelper == null) {
            return;
        }
        interactionHelper.container = container;
        if (container == null) {
            interactionHelper.nativeAd.reportError("native root container is null", 24, "900");
        } else {
            interactionHelper.nativeAd.onRender(container, views, true);
        }
        // Touch listeners are added to the given views only when sldClick is set.
        if (sldClick) {
            interactionHelper.bindTouchListeners(views);
        }
    }

    /**
     * Stores the session in omidSession; onImpression and destroy use it. An ad with a video URL
     * reports a non-skippable standalone VAST load and gives the session's media events to the
     * media view; any other ad reports a plain load.
     */
    public final void startOmidSession(ViewGroup adView, ArrayList friendlyObstructions) {
        boolean canShow = adView != null;
        if (!canShow) {
            return;
        }
        OmidSessionWrapper omidSession = new OmidSessionWrapper();
        this.omidSession = omidSession;
        omidSession.nativeInfo = nativeInfo;
        if (adData != null && adData.adData != null) {
            omidSession.videoConfig = adData.adData;
        }
        omidSession.adView = adView;
        omidSession.obstructions = friendlyObstructions;
        omidSession.createSession(1);
        omidSession.startSession();
        if (adData.adData != null && !TextUtils.isEmpty(adData.adData.getVideoUrl())) {
            if (mediaView != null) {
                mediaView.setMediaEvent(omidSession.mediaEvents);
            }
            VastProperties properties = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
            omidSession.notifyVastLoaded(properties);
            return;
        }
        omidSession.notifyLoaded();
    }

    /**
     * Uses a fifth of the shorter screen side, for example 1080×2340 px gives 1080 / 5 = 216;
     * without a context it caches 0.
     */
    public final int getVisibleCheckSize() {
        if (visibleCheckSize == -1) {
            Context context = DeviceInfo.getInstance().getContext();
            int width = context == null ? 0 : context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            int height = context == null ? 0 : context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
            visibleCheckSize = (int) (Math.min(width, height) * 1.0f / 5);
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTBaseAdImpl", "mVisibleCheckSize:" + visibleCheckSize);
            }
        }
        return visibleCheckSize;
    }

    /**
     * 原生广告数据
     *
     * @return 广告数据
     */
    @Override
    public final VastConfig getAdData() {
        return adData != null ? adData.adData : null;
    }

    @Override
    public final int getVisibleWidth() {
        return getVisibleCheckSize();
    }

    @Override
    public final int getVisibleHeight() {
        return getVisibleCheckSize();
    }


    @Override
    public final void onImpression(ViewGroup container) {
        // Reports show end and the OMID impression after the base handling.
        super.onImpression(container);
        if (eventTracker != null) {
            eventTracker.reportShowEnd(1, null);
        }
        if (omidSession != null) {
            omidSession.notifyImpression();
        }
    }

    /**
     * 销毁广告对象，释放资源
     */
    @Override
    public final void destroy() {
        try {
            if (isShown || !destroyed.get()) {
                return;
            }
            isShown = true;
            if (omidSession != null) {
                omidSession.finishSession();
                omidSession.removeObstructions();
                omidSession = null;
            }
            if (mediaView != null) {
                mediaView.releasePlayer();
                mediaView.mediaEvents = null;
            }
            super.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRender(ViewGroup container, List views, boolean showPrivacy) {

        final Context context = container.getContext();
        final Resources resources = context.getResources();
        final String pkg = context.getPackageName();
        final boolean canAboutAd = bid.getExt() != null && !TextUtils.isEmpty(bid.getExt().getAboutAdvertiserLink());
        try {
            final ArrayList<View> nativeViews = new ArrayList<>();
            AdUtils.collectChildViews(container, nativeViews);
            for (View view : nativeViews) {
                if (view == mediaView) {
                    if (interactionHelper != null) {
                        interactionHelper.mediaView = mediaView;
                    }
                    mediaView.showAd(eventTracker, adData);
                    mediaView.setOnPlayerListener(interactionHelper);
                } else if (view instanceof ImageView) {
                    // The id is looked up by name in the app's package, so a layout without that
                    // id leaves all icons alone.
                    int resid = resources.getIdentifier("ct_sdk_native_ad_choice", "id", pkg);
                    if (resid > 0 && view.getId() == resid) {
                        final ImageView adChoiceView = (ImageView) view;
                        if (canAboutAd) {
                            adChoiceView.setImageResource(R.drawable.ct_sdk_ic_more);
                            adChoiceView.setOnClickListener(this::showAdvertiserPopup);
                        } else if (showPrivacy) {
                            adChoiceView.setTag("ct_sdk_native_privacy_tag");
                            adChoiceView.setImageResource(R.drawable.ct_sdk_ic_privacy);
                            adChoiceView.setOnClickListener(v -> onFeedbackIconClick(adChoiceView, v));
                        }
                    }
                }
            }
            // Every collected view is passed as an OMID friendly obstruction.
            startOmidSession(container, nativeViews);

            AdUtils.setClickListeners(views, nativeViews, interactionHelper);
            // Mute state and the mute button are applied only when the media view reports
            // configured.
            if (mediaView != null && mediaView.configured) {
                mediaView.setMute(muted);
                mediaView.setAutoControl(true);
                mediaView.addMuteButton();
            }
        } catch (Exception e) {
            Log.v("CTBaseAdImpl", "register view click exception:" + e);
        }
        // Runs even when the wiring above threw, since that exception is only logged.
        tryShow(container);
    }
}
