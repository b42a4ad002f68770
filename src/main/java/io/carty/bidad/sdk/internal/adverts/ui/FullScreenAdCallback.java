/*
 * Receives media player events for the full-screen ad and turns them into activity state changes,
 * callbacks to the ad listener and VAST tracking pings. Playback start shows the countdown UI and
 * either records the impression at once or starts the effect flow. Progress ticks drive the
 * countdown, the progress widget and close-button visibility. Completion and error both end in
 * activity.onVideoEnd.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.util.Log;
import android.view.View;

import io.carty.bidad.sdk.AdTrackingSender;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.VastTrackingSender;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaPlaybackListener;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.openapi.CTAdError;

public final class FullScreenAdCallback implements MediaPlaybackListener {

    public final CTFullScreenAdActivity activity;

    public FullScreenAdCallback(CTFullScreenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // The card is set up only when it exists, the activity is not released and the activity's
        // videoWidth is non-zero; the callback's own width and height are what get passed in.
        if (activity.videoCard != null && !activity.released && activity.videoWidth != 0) {
            activity.videoCard.setupCard(activity.videoView, activity.coverView, width, height,
                    activity.iconUrl, activity.appName, activity.cta, activity.eventTracker);
        }
    }

    @Override
    public void onPlaybackStarted() {
        if (activity.adCallback != null) {
            activity.adCallback.notifyVideoStart();
        }
        if (activity.vastConfig != null) {
            VastTrackingSender.getInstance().sendProgressNotification(0, activity.vastConfig);
        }
        // progressMode 1 shows a seconds countdown text, 2 binds the circle widget and any other
        // value binds the bar widget. In each case the UI is made visible here, at playback start.
        if (activity.progressMode == 1) {
            // 秒数模式
            if (activity.timerText != null) {
                activity.timerText.setVisibility(View.VISIBLE);
            }
            if (activity.timerContainer != null) {
                activity.timerContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // 进度条或环形模式
            ProgressCallback cb = new ProgressCallback(activity);
            if (activity.progressMode == 2) {
                if (activity.circleProgress != null) {
                    activity.circleProgress.bind(activity.progressColor, cb);
                    activity.circleProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (activity.barProgress != null) {
                    activity.barProgress.bind(activity.progressColor, cb);
                    activity.barProgress.setVisibility(View.VISIBLE);
                }
            }
        }

        CTAdConfInfo conf = activity.adConfig;
        // With no config, or with efCheck not 1 and both efRatio and efTime at 0, the impression
        // fires right away; any other setting hands off to startEffectFlow instead.
        if (conf == null || (conf.getEfCheck() != 1 && conf.getEfRatio() == 0 && conf.getEfTime() == 0)) {
            activity.onImpression();
        } else {
            activity.startEffectFlow();
        }
    }

    @Override
    public void onPlaybackPaused() {
        if (activity.adCallback != null) {
            activity.adCallback.notifyVideoPause();
        }
    }

    @Override
    public void onPlaybackCompleted() {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTFullScreenAdActivity", "onVideoPlayCompletion");
        }
        // For skipType 1, completion marks a pending skip; timers are then stopped before the end
        // handling runs.
        if (!activity.skipPending && activity.skipType == 1) {
            activity.skipPending = true;
        }
        activity.stopTimers();
        activity.onVideoEnd();
        if (activity.adCallback != null) {
            activity.adCallback.notifyVideoEnd();
        }
        // The 100-percent VAST progress ping is sent only for ads carrying a VAST config.
        if (activity.vastConfig == null) {
            return;
        }
        VastTrackingSender.getInstance().sendProgressNotification(100, activity.vastConfig);
    }

    @Override
    public void onMuted() {
        if (activity.adCallback != null) {
            activity.adCallback.notifyVideoMute();
        }
    }

    @Override
    public void onProgress(int currentPosition, int duration) {
        // Remaining time in seconds, for example duration 30000 ms and position 12500 ms give
        // 17.5.
        double videoPlayTime = 1.0 * (duration - currentPosition) / 1000.0;
        CartyLogger.debug("videoPlayTime = " + videoPlayTime);
        // Positive remaining time updates the UI; zero or negative means playback reached its end.
        if (videoPlayTime > 0.0) {
            try {
                if (activity.progressMode == 1) {
                    if (activity.timerText != null) {

                        // Truncates, then adds 1, so 17.5 seconds shows as "18s" and 0.3 seconds
                        // shows as "1s".
                        activity.timerText.setText(new StringBuilder().append(new Double(videoPlayTime).intValue() + 1)
                                .append("s").toString());
                    }
                } else {
                    // Elapsed percentage truncated to an int, for example 12500 of 30000 gives
                    // 41.67 and so 41.
                    double progressD = 100.0 * (currentPosition * 1.0 / duration);
                    int progress = (int) progressD;
                    CartyLogger.debug("progressD = " + progressD + " progress = " + progress
                            + " progress = " + currentPosition + " maxLength = " + duration);
                    if (activity.progressMode == 2) {
                        activity.circleProgress.setProgress(progress);
                    } else {
                        activity.barProgress.setProgress(progress);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Passes whole elapsed seconds, for example position 12500 ms gives 12.
            activity.showCloseWhenSkippable((int) (currentPosition * 1.0f / 1000.0f));
        } else {
            // Same rule as completion: reaching the end with skipType 1 marks a pending skip.
            if (!activity.skipPending && activity.skipType == 1) {
                activity.skipPending = true;
            }
        }
    }

    @Override
    public void onQuartileReached(int quartile) {
        if (activity.vastConfig == null) {
            return;
        }
        // The quartile value is passed straight through as the progress figure of the VAST
        // notification.
        VastTrackingSender.getInstance().sendProgressNotification(quartile, activity.vastConfig);
    }

    @Override
    public void onUnmuted() {
        if (activity.adCallback != null) {
            activity.adCallback.notifyVideoUnmute();
        }
    }

    @Override
    public void onPlaybackError(String errMsg) {
        // A playback error reports code 30001 to the listener and 405 in the VAST error ping. It
        // then sends a loss notice with reason 2 and the bid's winPrice, or an empty price when
        // there is no bid, and finishes through onVideoEnd.
        int errorCode = 405;
        if (activity.adCallback != null) {
            activity.adCallback.notifyShowFailed(new CTAdError(30001, errMsg));
        }
        if (activity.vastConfig != null) {
            AdTrackingSender.sendErrorNotification(String.valueOf(errorCode), activity.vastConfig);
        }
        AdTrackingSender.sendLossNotification(activity.bid, activity.eventTracker, 2,
                activity.bid != null ? activity.bid.winPrice : "");
        activity.onVideoEnd();
    }
}
