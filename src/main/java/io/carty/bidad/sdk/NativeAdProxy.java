/*
 * Bridges a native ad's views and video player to its tracking and callbacks. bindTouchListeners
 * gives every view one shared TouchClickListener whose tap callback is handleTap, which runs
 * onClick and may add an extra click report. onClick checks that the container is visible enough,
 * sends the privacy-tagged view to the feedback popup, and otherwise reports the click to OM media
 * events and the tracker, opens the first click URL and reports the outcome. The playback
 * callbacks pass video state to the ad's callback dispatcher and send progress notifications at 0,
 * at each quartile and at 100.
 */
package io.carty.bidad.sdk;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.cartyio.adsession.media.InteractionType;
import com.iab.omid.library.cartyio.adsession.media.MediaEvents;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaPlaybackListener;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdProxy implements View.OnClickListener, MediaPlaybackListener {
    public final NativeAdInfo nativeInfo;
    public final AdEventTracker eventTracker;
    public final CTAdmNativeInfo payloadInfo;
    public final CTPayloadInfo.SeatBid.Bid bid;
    public final BaseAdImpl nativeAd;
    /**
     * Must be set before any click counts, because onClick returns early while it is null.
     */
    public ViewGroup container;
    /**
     * Created on first bind and shared by every bound view; handleTap reads its lastAction and
     * touch coordinates after a tap.
     */
    public TouchClickListener touchListener;
    public CTMediaView mediaView;

    public NativeAdProxy(BaseAdImpl nativeAd, CTAdmNativeInfo payloadInfo, NativeAdInfo nativeInfo) {
        this.nativeAd = nativeAd;
        this.payloadInfo = payloadInfo;
        this.nativeInfo = nativeInfo;
        // The bid and tracker references are read from nativeAd once, here, and are not re-read
        // later.
        this.bid = nativeAd.bid;
        this.eventTracker = nativeAd.eventTracker;
    }


    public void bindTouchListeners(List<View> touchViews) {

        if (touchViews == null || touchViews.isEmpty()) {
            return;
        }

        // Because all views share this one instance and it turns its clickable flag off after
        // firing, a tap on any bound view stops clicks from the others too.
        if (touchListener == null) {
            touchListener = new TouchClickListener(this::handleTap);
        }

        for (View view : touchViews) {
            if (view == null) {
                continue;
            }
            view.setOnTouchListener(touchListener);
        }
    }

    /**
     * Clicks are dropped without any tracker report while container is null or not visible enough.
     */
    @Override
    public void onClick(View view) {

        // check visibility
        if (this.container == null || !this.nativeAd.isVisibleEnough(this.container)) {
            return;
        }

        try {
            // feedback button
            Object tag = view.getTag();
            // Only a String tag equal to "ct_sdk_native_privacy_tag" opens the feedback popup, and
            // that path skips click tracking and the URL jump.
            if (tag instanceof String) {
                if ("ct_sdk_native_privacy_tag".equals(String.valueOf(tag))) {
                    this.nativeAd.showFeedbackPopup(view);
                    return;
                }
            }

            // report the click interaction to the OM media events
            CTMediaView mediaView = this.mediaView;
            if (mediaView != null) {
                // This inner try keeps an OM failure from stopping the click report and the jump
                // that follow.
                try {
                    MediaEvents mediaEvents = mediaView.mediaEvents;
                    if (mediaEvents != null) {
                        mediaEvents.adUserInteraction(InteractionType.CLICK);
                    }
                } catch (Throwable e) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.e("mediaEvents error:", e.getMessage());
                    }
                }
            }

            AdEventTracker tracker = this.eventTracker;
            if (tracker != null) {
                // onClick has no touch position, so the click start is reported at 0, 0.
                tracker.reportClickStart(0F, 0F);
            }

            // 2. jump
            ArrayList<String> urls = new ArrayList<>();
            NativeAdUtils.collectClickUrls(this.payloadInfo, this.nativeInfo, urls);
            // With no click URL the method returns after the click start, so reportClickEnd and
            // nativeAd.onClick are never reached.
            if (urls.isEmpty()) {
                return;
            }
            if (CartyLogger.isLogEnabled()) {
                Log.v("CTNativeImplProxy", "onClick :" + urls.get(0));
            }
            // Only the first collected URL is opened, and the request id falls back to "" when
            // there is no tracker.
            boolean isSuccess = JumpAction.handleJumpAction(
                    view.getContext(),
                    urls.get(0),
                    this.eventTracker == null ? "" : this.eventTracker.requestId,
                    this.nativeAd.placementId,
                    this.bid,
                    this.nativeAd.adConf,
                    null,
                    this.eventTracker);
            this.nativeAd.onClick();

            tracker = this.eventTracker;
            if (tracker != null) {
                // The click end carries code 1 when the jump succeeded and 32 otherwise.
                tracker.reportClickEnd(isSuccess ? 1 : 32, "");
            }

        } catch (Throwable e) {
            // Any failure is printed and swallowed, so no exception reaches the view's click
            // dispatch.
            e.printStackTrace();
        }
    }

    public void handleTap(View view) {
        this.onClick(view);
        if (this.eventTracker != null && touchListener != null) {
            // A lastAction of ACTION_MOVE means the click fired on the first move after the press
            // rather than on lift, and only that case sends the extra report with the recorded
            // touch position.
            if (touchListener.lastAction == MotionEvent.ACTION_MOVE) {
                this.eventTracker.reportOtherClick(touchListener.touchX, touchListener.touchY, "play01", "1001");
            }

        }
    }


    @Override
    public void onPlaybackStarted() {
        // Playback start is reported as progress 0 against the ad's VAST data.
        VastTrackingSender.getInstance().sendProgressNotification(0, this.nativeInfo.adData);
        AdCallbackDispatcher listener = nativeAd.listenerHolder;
        if (listener != null) {
            listener.notifyVideoStart();
        }
    }

    @Override
    public void onMuted() {
        AdCallbackDispatcher listener = nativeAd.listenerHolder;
        if (listener != null) {
            listener.notifyVideoMute();
        }
    }

    @Override
    public void onUnmuted() {
        AdCallbackDispatcher listener = nativeAd.listenerHolder;
        if (listener != null) {
            listener.notifyVideoUnmute();
        }
    }

    @Override
    public void onPlaybackCompleted() {
        // 播放结束
        Log.v("CTNativeImplProxy", "onVideoPlayCompletion");
        // Completion is sent as progress 100, the counterpart of the 0 sent at start.
        VastTrackingSender.getInstance().sendProgressNotification(100, this.nativeInfo.adData);
        AdCallbackDispatcher listener = nativeAd.listenerHolder;
        if (listener != null) {
            listener.notifyVideoEnd();
        }
    }

    @Override
    public void onPlaybackError(String errorMsg) {
        nativeAd.reportError(errorMsg, 24, "405");
    }

    @Override
    public void onPlaybackPaused() {
        AdCallbackDispatcher listener = nativeAd.listenerHolder;
        if (listener != null) {
            listener.notifyVideoPause();
        }
    }

    @Override
    public void onQuartileReached(int quartile) {
        // The quartile value is passed through unchanged.
        VastTrackingSender.getInstance().sendProgressNotification(quartile, this.nativeInfo.adData);
    }

    /**
     * Per-tick progress is ignored; tracking relies on the start, quartile and completion
     * callbacks.
     */
    @Override
    public void onProgress(int currentMs, int durationMs) {

    }
}
