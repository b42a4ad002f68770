/*
 * Confirmation dialog shown over a full-screen ad's video that lets the user either end the ad or
 * go back to it. It reaches the playing activity through the owner holder. Resuming, by button or
 * by cancel, clears the activity's skipDialogShown flag and restarts a paused media view. Closing stops
 * playback, closes the ad and sends a VAST skip notification built from the activity's vastConfig.
 * Every path ends in dismiss().
 */
package io.carty.bidad.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import io.carty.bidad.sdk.internal.adverts.ui.ActivityHolder;
import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;

public final class SkipDialog extends Dialog {
    /**
     * May be null; every handler checks it, and without an owner a handler only dismisses the
     * dialog.
     */
    public final ActivityHolder owner;

    public SkipDialog(CTFullScreenAdActivity activity, ActivityHolder owner) {
        super(activity, R.style.dialog_common);
        this.owner = owner;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_sdk_dialog_skip);
        if (getWindow()!=null)getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (getWindow()!=null){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            int winWidth = displayMetrics.widthPixels;
            // The dialog is 80% of the display width in pixels, so a 1080 px wide screen gives 864
            // px, and the content behind is dimmed by half.
            layoutParams.width = (int) (winWidth * 0.8);
            layoutParams.dimAmount = 0.5F;
            getWindow().setAttributes(layoutParams);
        }
        findViewById(R.id.ct_sdk_skip_close_video_btn).setOnClickListener(this::onCloseVideoClick);
        findViewById(R.id.ct_sdk_skip_keep_play_btn).setOnClickListener(this::onKeepPlayClick);
        // A back press or outside tap goes through onCancelSkip, so it acts exactly like the
        // keep-playing button.
        setOnCancelListener(this::onCancelSkip);
    }

    @Override
    public final void show() {
        // Any Throwable from showing the window is caught and logged here, so show() never throws
        // to its caller.
        try {
            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
            if (CartyLogger.isLogEnabled()) {
                Log.e("CartySDK", "SkipDialog show failed:" + e.getMessage());
            }
        }
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void onCancelSkip(DialogInterface dialog) {
        if (owner != null) {
            owner.activity.skipDialogShown = false;
            if (owner.activity.mediaView != null && !owner.activity.mediaView.isPlaying()) {
                owner.activity.mediaView.startPlayback();
            }
        }
        dismiss();
    }

    public final void onKeepPlayClick(View v) {
        if (owner != null) {
            owner.activity.skipDialogShown = false;
            if (owner.activity.mediaView != null && !owner.activity.mediaView.isPlaying()) {
                owner.activity.mediaView.startPlayback();
            }
        }
        dismiss();
    }

    /**
     * The video is stopped and the ad closed before the skip notification is sent; the dialog is
     * dismissed even when there is no owner.
     */
    public final void onCloseVideoClick(View v) {
        if (owner != null) {
            owner.activity.stopPlayback();
            owner.activity.closeAd();
            VastTrackingSender.getInstance().sendSkipNotification(owner.activity.vastConfig);
        }
        dismiss();
    }
}
