/*
 * Connects a native ad's views and media player to its tracking and callbacks. registerView stores
 * the root container and hands the views to the ad unless the bid has expired or the root is null.
 * onClick later requires that stored root to be visible. A click either opens the privacy page, or
 * records the click, opens the first collected click URL and reports the result. Player events
 * from the media view become VAST progress notifications and calls on the ad's listener holder,
 * and each call is skipped when that holder is null.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.iab.omid.library.cartyio.adsession.media.InteractionType;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdViewHandler implements OnClickListener, MediaProgressListener {
    /**
     * This is the ad's event sink. It may be null, so every use is guarded.
     */
    public final AdCallback clickTracker;
    public final NativeAdInfo nativeInfo;
    public final BaseAdImpl nativeAd;
    public final CTAdmNativeInfo admInfo;
    public final CTPayloadInfo.SeatBid.Bid bid;
    /**
     * When this is null, or its mediaEvents is null, onClick sends no OMID click interaction.
     */
    public CTMediaView mediaView;
    /**
     * registerView stores this even when registration then fails, so a later click checks
     * visibility against it.
     */
    public ViewGroup rootView;

    public NativeAdViewHandler(BaseAdImpl nativeAd, CTAdmNativeInfo admInfo, NativeAdInfo nativeInfo) {
        this.nativeAd = nativeAd;
        this.admInfo = admInfo;
        this.nativeInfo = nativeInfo;
        // The bid and the event sink are read once here, so later reassignment on the ad does not
        // reach this handler.
        this.bid = nativeAd.bid;
        this.clickTracker = nativeAd.eventSink;
    }

    public final void registerView(ViewGroup parent, List<View> views, boolean autoPlayVideo) {
        this.rootView = parent;
        // Expiry is checked before the null root. An expired ad therefore reports expiry even when
        // the container is missing; both paths report code 900 and skip loading.
        if (AdUtils.isAdExpired(this.nativeAd.bid)) {
            this.nativeAd.reportError("ad expired", "900");
        } else if (this.rootView == null) {
            this.nativeAd.reportError("native root container is null", "900");
        } else {
            this.nativeAd.onNativeLoaded(parent, views, autoPlayVideo);
        }
    }

    @Override
    public final void onClick(View v) {
        String TAG = "CTNativeImplProxy";
        // A click that arrives before registerView, or while the root is not visible, is ignored.
        if (this.rootView != null && this.nativeAd.isViewVisible(this.rootView)) {
            try {
                Object argListener = v.getTag();
                // A view tagged with the privacy tag string opens the privacy policy page and
                // returns without recording a click.
                if ((argListener instanceof String) && "ct_sdk_native_privacy_tag".equals(String.valueOf(argListener))) {
                    JumpAction.openHtmlPage(v.getContext(), PrivacyPolicy.getPrivacyPolicyUrl(), "", "", null);
                    return;
                }
                if (this.mediaView != null) {
                    try {
                        // OMID errors are logged and swallowed so the click still goes on to be
                        // tracked.
                        if (this.mediaView.mediaEvents != null) {
                            this.mediaView.mediaEvents.adUserInteraction(InteractionType.CLICK);
                        }
                    } catch (Throwable e) {
                        String logTag = "mediaEvents error:";
                        String message = e.getMessage();
                        if (CartyLogger.isLogEnabled()) {
                            Log.e(logTag, message);
                        }
                    }
                }
                if (this.clickTracker != null) {
                    // Native clicks carry no touch coordinates, so the position is recorded as
                    // zero, zero.
                    this.clickTracker.recordClickPosition(0.0f, 0.0f);
                }
                List<String> clickUrls = new ArrayList<>();
                // Only the first collected URL is used. If no URL is collected, nothing is opened
                // and no click is reported.
                AdHelper.collectClickUrls(this.admInfo, this.nativeInfo, clickUrls);
                if (!clickUrls.isEmpty()) {
                    String logTag2 = TAG;
                    String message2 = "onClick :" + clickUrls.get(0);
                    if (CartyLogger.isLogEnabled()) {
                        Log.v(logTag2, message2);
                    }
                    Context context = v.getContext();
                    String str = clickUrls.get(0);
                    // Without an event sink, the tracking id is passed as an empty string.
                    String str2 = this.clickTracker == null ? "" : this.clickTracker.trackingId;
                    BaseAdImpl baseAdImpl = this.nativeAd;
                    boolean success = JumpAction.jump(context, str, str2, baseAdImpl.placementId, this.bid, baseAdImpl.payload, null);
                    // reportClick runs whether or not the jump succeeded. The sink then receives 1
                    // for success and 32 otherwise.
                    this.nativeAd.reportClick();
                    if (this.clickTracker != null) {
                        AdCallback adCallback = this.clickTracker;
                        adCallback.reportClickResult(success ? 1 : 32);
                    }
                }
            } catch (Throwable e2) {
                // Any other failure is printed and dropped, so onClick never throws back into the
                // view system.
                e2.printStackTrace();
            }
        }
    }

    @Override // io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener
    public final void onStart() {
        // Playback start is sent as progress 0 to VAST tracking before the listener is notified.
        VastTrackingSender.getInstance().sendProgressNotification(0, this.nativeInfo.adInfo);
        AdEventDispatcher callback = this.nativeAd.listenerHolder;
        if (callback != null) {
            callback.notifyVideoStart();
        }
    }

    @Override // io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener
    public final void onPlayerEvent() {
        AdEventDispatcher callback = this.nativeAd.listenerHolder;
        if (callback != null) {
            callback.notifyPlayerEvent();
        }
    }

    @Override // io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener
    public final void onProgress(int currentPosition, int total) {
    }

    @Override // io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener
    public final void onPause() {
        String TAG = "CTNativeImplProxy";
        // This pause callback logs completion, sends progress 100 to VAST tracking and signals
        // video end to the listener.
        Log.v(TAG, "onVideoPlayCompletion");
        VastTrackingSender.getInstance().sendProgressNotification(100, this.nativeInfo.adInfo);
        AdEventDispatcher callback = this.nativeAd.listenerHolder;
        if (callback != null) {
            callback.notifyVideoEnd();
        }
    }

    @Override // io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener
    public final void onResume() {
        // A resume is reported to the ad as error 405 with the message video show fail.
        this.nativeAd.reportError("video show fail", "405");
    }

    @Override // io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener
    public final void onQuartile(int quartile) {
        // The quartile value goes straight to VAST tracking, with no listener call.
        VastTrackingSender.getInstance().sendProgressNotification(quartile, this.nativeInfo.adInfo);
    }

    @Override // io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener
    public final void onSkip() {
        AdEventDispatcher callback = this.nativeAd.listenerHolder;
        if (callback != null) {
            // A skip is delivered to the listener as its mute notification.
            callback.notifyVideoMute();
        }
    }

    @Override // io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener
    public final void onClose() {
        AdEventDispatcher callback = this.nativeAd.listenerHolder;
        if (callback != null) {
            // A close is delivered to the listener as its unmute notification.
            callback.notifyVideoUnmute();
        }
    }
}
