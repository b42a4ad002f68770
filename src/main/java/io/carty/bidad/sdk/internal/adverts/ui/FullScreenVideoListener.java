/*
 * Turns media player events into UI changes and tracking for CTFullScreenAdActivity. Start,
 * completion, skip and stop go to the event dispatcher, and progress percentages go to
 * VastTrackingSender when ad data exists. templateType picks the UI: 1 uses a countdown text and a
 * close view, 2 uses progressViewA, and anything else uses progressViewB. onProgress updates the
 * countdown or progress bar and passes elapsed seconds to showCloseWhenSkippable. onPause and
 * onResume each end the ad through finishAd, onResume only after reporting a show error.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.util.Log;
import android.view.View;

import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.UrlTrackingHelper;
import io.carty.bidad.sdk.VastTrackingSender;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.MediaProgressListener;
import io.carty.bidad.sdk.openapi.CTAdError;

public final class FullScreenVideoListener implements MediaProgressListener {
    public FullScreenVideoListener(CTFullScreenAdActivity fullScreenAdActivity) {
        this.activity = fullScreenAdActivity;
    }

    public final CTFullScreenAdActivity activity;

    @Override
    public final void onStart() {
        if (this.activity.eventDispatcher != null) {
            this.activity.eventDispatcher.notifyStart();
        }

        if (this.activity.adData != null) {
            VastTrackingSender.getInstance().sendProgressNotification(0, this.activity.adData);
        }

        // Template 1 shows the countdown text and the close view at start. Other templates bind
        // their progress view with the progress color and a listener holding the activity.
        if (this.activity.templateType == 1) {
            if (this.activity.countdownText != null) {
                this.activity.countdownText.setVisibility(View.VISIBLE);
            }

            if (this.activity.closeView != null) {
                this.activity.closeView.setVisibility(View.VISIBLE);
            }
        } else {
            ActivityHolderWidgetListener widgetListener = new ActivityHolderWidgetListener(this.activity);

            if (this.activity.templateType == 2) {
                if (this.activity.progressViewA != null) {
                    this.activity.progressViewA.bind(this.activity.progressColor, widgetListener);
                    this.activity.progressViewA.setVisibility(View.VISIBLE);
                }
            } else if (this.activity.progressViewB != null) {
                this.activity.progressViewB.bind(this.activity.progressColor, widgetListener);
                this.activity.progressViewB.setVisibility(View.VISIBLE);
            }
        }

        // An efCheck of 1, a nonzero efRatio or a nonzero efTime shows the close button as
        // playback starts. No config, or all three unset, hides it.
        if (this.activity.adConfig != null && (this.activity.adConfig.getEfCheck() == 1 || this.activity.adConfig.getEfRatio() != 0 || this.activity.adConfig.getEfTime() != 0)) {
            this.activity.showCloseButton();
        } else {
            this.activity.hideCloseButton();
        }

    }

    @Override
    public final void onComplete() {
        if (this.activity.eventDispatcher != null) {
            this.activity.eventDispatcher.notifyComplete();
        }

    }

    @Override
    public final void onPause() {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTFullScreenAdActivity", "onVideoPlayCompletion");
        }

        // firstPlayDone is only set while skipMode is 1, and nothing here clears it.
        if (!this.activity.firstPlayDone && this.activity.skipMode == 1) {
            this.activity.firstPlayDone = true;
        }

        // Progress updates stop before finishAd and the completion notifications, and 100 is sent
        // as the last VAST progress value.
        this.activity.stopProgress();
        this.activity.finishAd();
        if (this.activity.eventDispatcher != null) {
            this.activity.eventDispatcher.notifyPlayCompletion();
        }

        if (this.activity.adData != null) {
            VastTrackingSender.getInstance().sendProgressNotification(100, this.activity.adData);
        }

    }

    @Override
    public final void onResume() {
        // This path reports show error 24 to the callback and error 30001 to the dispatcher, sends
        // VAST error "405" when ad data exists, and sends a loss notification with argument 2. It
        // then ends the ad.
        String error = "video show failed";
        if (this.activity.callback != null) {
            this.activity.callback.reportShowError(24, error);
        }

        if (this.activity.eventDispatcher != null) {
            this.activity.eventDispatcher.notifyError(new CTAdError(30001, error));
        }

        if (this.activity.adData != null) {
            UrlTrackingHelper.sendErrorNotification("405", this.activity.adData);
        }

        UrlTrackingHelper.sendLossNotification(this.activity.bid, this.activity.callback, 2);
        this.activity.finishAd();
    }

    @Override
    public final void onQuartile(int quartile) {
        if (this.activity.adData != null) {
            // The quartile value is passed unchanged to the same notification that gets 0 at start
            // and 100 at completion.
            VastTrackingSender.getInstance().sendProgressNotification(quartile, this.activity.adData);
        }
    }

    @Override
    public final void onSkip() {
        if (this.activity.eventDispatcher != null) {
            this.activity.eventDispatcher.notifySkip();
        }

    }

    @Override
    public final void onStop() {
        if (this.activity.eventDispatcher != null) {
            this.activity.eventDispatcher.notifyStop();
        }
    }

    @Override
    public final void onProgress(int progress, int maxLength) {
        /* remaining play time in seconds */
        double videoPlayTime = (maxLength - progress) * 1.0D / 1000D;
        CartyLogger.debug("videoPlayTime = " + videoPlayTime);
        // Example: maxLength 15000 and progress 6200 give 8.8 s left, shown as "9s". The same
        // values give 41 percent and 6 elapsed seconds for showCloseWhenSkippable. Zero or negative time
        // left skips the UI and only marks the first play done.
        if (videoPlayTime > 0.0D) {
            // Errors while updating the views are printed, so showCloseWhenSkippable still runs.
            try {
                if (this.activity.templateType == 1) {
                    if (this.activity.countdownText != null) {
                        // intValue truncates and the +1 counts a started second, so 0.2 s left
                        // shows "1s" and exactly 3.0 s left shows "4s".
                        this.activity.countdownText.setText(new Double(videoPlayTime).intValue() + 1 + "s");
                    }
                } else {
                    /* get progress percent */
                    double progressD = (1.0D * progress) / (1.0D * maxLength) * 100D;
                    // The cast truncates, so 99.9 percent shows as 99.
                    int percent = (int) progressD;
                    StringBuilder sb = new StringBuilder();
                    sb.append("progressD = ");
                    sb.append(progressD);
                    sb.append(" progress = ");
                    sb.append(percent);
                    sb.append(" progress = ");
                    sb.append(progress);
                    sb.append(" maxLength = ");
                    sb.append(maxLength);
                    CartyLogger.debug(sb.toString());

                    if (this.activity.templateType == 2) {
                        this.activity.progressViewA.setProgress(percent);
                    } else {
                        this.activity.progressViewB.setProgress(percent);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            /* update countdown */
            activity.showCloseWhenSkippable((int) (1.0F * progress / 1000F));
        } else {
            /* video play finished */
            if (!activity.firstPlayDone && activity.skipMode == 1) {
                activity.firstPlayDone = true;
            }
        }
    }
}
