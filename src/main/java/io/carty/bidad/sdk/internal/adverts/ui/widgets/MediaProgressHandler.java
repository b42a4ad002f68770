/*
 * Turns progress messages for a CTMediaView into playback and measurement events, on the looper
 * given at construction. Each message carries the current position in what. The handler stores
 * that position on the view and, once it is positive, reports playback start once, a progress tick
 * on every message, and each quartile once. Events go both to the OMID MediaEvents session and to
 * the view's playerListener. The one-shot events are guarded by boolean fields on the view that
 * this handler sets, so resetting those fields lets the events fire again.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iab.omid.library.cartyio.adsession.media.MediaEvents;

import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.VastConfig;

/**
 * CTMediaView 的播放进度上报 Handler，msg.what 为当前播放位置。
 */
public final class MediaProgressHandler extends Handler {

    public final CTMediaView mediaView;

    public MediaProgressHandler(CTMediaView mediaView, Looper looper) {
        super(looper);
        this.mediaView = mediaView;
    }

    @Override
    public void handleMessage(Message msg) {
        int position = msg.what;
        mediaView.lastPosition = position;
        // A position of 0 is only recorded; no start, progress or quartile event is sent.
        if (position > 0) {
            VastConfig vastConfig = mediaView.vastConfig;
            if (vastConfig != null) {
                vastConfig.contentPlayhead = position;
            }
            // Start is reported once per playback and never after completion; the volume passed is
            // 0 when muted, otherwise 1.
            if (!mediaView.startReported && !mediaView.completed) {
                mediaView.startReported = true;
                mediaView.wasPlaying = false;
                try {
                    MediaEvents mediaEvents = mediaView.mediaEvents;
                    if (mediaEvents != null) {
                        mediaEvents.start(
                            (float) mediaView.mediaPlayer.getDuration(),
                            mediaView.muted ? 0.0f : 1.0f);
                    }
                } catch (Throwable e) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.e("mediaEvents error:", e.getMessage());
                    }
                }
                if (mediaView.playerListener != null) {
                    mediaView.playerListener.onPlaybackStarted();
                }
            }

            if (mediaView.playerListener != null) {
                mediaView.playerListener.onProgress(mediaView.lastPosition, mediaView.duration);
            }

            // The else-if chain fires at most one quartile per message. With firstQuartile 2500
            // and midpoint 5000, a first message at 5200 reports only 25, and the next message at
            // 5000 or later reports 50.
            if (!mediaView.firstQuartileReported && mediaView.lastPosition >= mediaView.firstQuartile) {
                mediaView.firstQuartileReported = true;
                try {
                    if (mediaView.mediaEvents != null) {
                        mediaView.mediaEvents.firstQuartile();
                    }
                } catch (Throwable e) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.e("mediaEvents error:", e.getMessage());
                    }
                }
                if (mediaView.playerListener != null) {
                    mediaView.playerListener.onQuartileReached(25);
                }
            } else if (!mediaView.midpointReported && mediaView.lastPosition >= mediaView.midpoint) {
                mediaView.midpointReported = true;
                try {
                    if (mediaView.mediaEvents != null) {
                        mediaView.mediaEvents.midpoint();
                    }
                } catch (Throwable e) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.e("mediaEvents error:", e.getMessage());
                    }
                }
                if (mediaView.playerListener != null) {
                    mediaView.playerListener.onQuartileReached(50);
                }
            } else if (!mediaView.thirdQuartileReported && mediaView.lastPosition >= mediaView.thirdQuartile) {
                mediaView.thirdQuartileReported = true;
                try {
                    if (mediaView.mediaEvents != null) {
                        mediaView.mediaEvents.thirdQuartile();
                    }
                } catch (Throwable e) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.e("mediaEvents error:", e.getMessage());
                    }
                }
                if (mediaView.playerListener != null) {
                    mediaView.playerListener.onQuartileReached(75);
                }
            }
        }
    }
}
