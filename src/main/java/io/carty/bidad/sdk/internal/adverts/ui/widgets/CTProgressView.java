/*
 * Wraps an inflated progress bar whose fill colour comes from a hex string and whose taps are
 * forwarded as background clicks on the current ad. bind sets the callback and colour; taps before
 * bind are ignored, and setProgress only passes the value on.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.internal.adverts.ui.ProgressCallback;

public class CTProgressView extends FrameLayout {

    public ProgressBar progressBar;

    public ProgressCallback listener;

    public CTProgressView(Context context) {
        super(context);
        initView(context);
    }

    public CTProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        inflate(context, R.layout.ct_sdk_layout_progress, this);
        progressBar = findViewById(R.id.ct_sdk_progress_pb);
        progressBar.setOnClickListener(this::onBackgroundClick);
    }

    public final void bind(String progressBarColor, ProgressCallback listener) {
        this.listener = listener;
        setProgressColor(progressBarColor);
    }

    /**
     * The string is prefixed with "#", so it must be bare hex digits such as "FF0000". An invalid
     * string throws inside the try, and the existing drawable stays.
     */
    private void setProgressColor(String color) {
        if (progressBar == null) {
            return;
        }
        try {
            int background = Color.parseColor("#" + color);
            // A left-gravity horizontal ClipDrawable shows only the part of the colour that
            // matches the bar's progress level.
            ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(background), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            progressBar.setProgressDrawable(clipDrawable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setProgress(int progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
    }

    public final void onBackgroundClick(View v) {
        if (listener != null) {
            // The click is reported on the activity's current ad with the source "background".
            listener.activity.onAdClicked(listener.activity.currentPage, "background");
        }
    }
}
