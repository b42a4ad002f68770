/*
 * Builds an app card (icon, name and button) below or beside a full-screen video, choosing its
 * layout and height from how much screen the video leaves free. setupCard does all the work. It
 * rejects calls lacking icon, name or button text. In portrait it measures the space left under
 * the video when the video is fitted to the screen width. It then picks one of three card layouts,
 * resizes this view and inflates the chosen card once. videoWidth and videoHeight remember the
 * last portrait video size, and cardInflated stops later calls from adding a second card.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.ImageLoader;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.CartyLogger;

public class CTFullScreenVideoCard extends FrameLayout {

    /**
     * Zero until the first portrait call with valid sizes; compared against the next call's size.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Set before inflating and never cleared, so only the first call that reaches the inflation
     * step adds a card.
     */
    public boolean cardInflated;

    public CTFullScreenVideoCard(@NonNull Context context) {
        this(context, null);
    }

    public CTFullScreenVideoCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTFullScreenVideoCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Height changes take effect only if this view already has layout parameters; when they are
     * null the card is still inflated at whatever height the view has.
     */
    public final void setupCard(@Nullable View placeHolder,
                   @Nullable View videoView,
                   int videoWidth,
                   int videoHeight,
                   @Nullable String iconUrl,
                   @Nullable String appName,
                   @Nullable String buttonTitle,
                   @Nullable AdEventTracker eventTracker) {
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(appName) || TextUtils.isEmpty(buttonTitle)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFullScreenVideoCard", "iconUrl or name or btnName is empty");
            }
            return;
        }

        // Landscape defaults; the portrait branch may replace the layout, radius and border
        // colour.
        int cardStyle = R.layout.ct_sdk_layout_fs_card_hor;
        int radiusDp = 8;
        Context context = getContext();
        Configuration conf = context.getResources().getConfiguration();
        int orientation = conf.orientation;
        int borderColor = Color.parseColor("#CECECE");
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Converts dp to pixels, rounded to nearest: at density 3, 212dp gives 636px and the
            // 144dp below gives 432px.
            int cardHeight = (int) (212 * metrics.density + 0.5f);
            int minCardHeight = (int) (144 * metrics.density + 0.5f);
            if (videoWidth <= 0 || videoHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) {
                return;
            }
            // A repeated size skips everything below, including the visibility changes and
            // inflation.
            if (this.videoWidth == videoWidth && this.videoHeight == videoHeight) {
                return;
            }
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            // Space left below the video when it is scaled to the screen width
            float scale = (1.0f * screenWidth) / videoWidth;
            float scaleVideoHeight = videoHeight * scale;
            float heightSub = screenHeight - scaleVideoHeight;
            String message = "videoWidth:" + videoWidth + " videoHeight:" + videoHeight +
                    " screenWidth:" + screenWidth + " screenHeight:" + screenHeight +
                    " scale:" + scale + " scaleVideoHeight:" + scaleVideoHeight +
                    " heightSub:" + heightSub;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFullScreenVideoCard", message);
            }
            // At density 3, a 1080x1920 video on a 1080x2400 screen leaves 480px, which is below
            // 636 but at least 432, so the second layout is used with height 480.
            if (heightSub >= cardHeight) {
                cardStyle = R.layout.ct_sdk_layout_fs_card1;
                radiusDp = 16;
                borderColor = Color.parseColor("#59ffffff");
                if (lp != null) {
                    lp.height = cardHeight;
                    setLayoutParams(lp);
                }
                // The video view is moved out of its current parent into this view, inset 4dp from
                // the top-left, so it sits inside the tall card.
                if (videoView != null) {
                    ViewParent parent = videoView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(videoView);
                    }
                    LayoutParams videoLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    float density = getContext().getResources().getDisplayMetrics().density;
                    int margin = (int) (4 * density + 0.5f);
                    videoLp.leftMargin = margin;
                    videoLp.topMargin = margin;
                    videoLp.setMarginStart(margin);
                    addView(videoView, videoLp);
                }
            } else if (heightSub >= minCardHeight) {
                cardStyle = R.layout.ct_sdk_layout_fs_card2;
                if (lp != null) {
                    lp.height = (int) heightSub;
                    setLayoutParams(lp);
                }
            } else {
                // The size was already stored above, so calling again with the same size also
                // returns early, and the placeholder stays as it was.
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTFullScreenVideoCard", "video size not support video card");
                }
                return;
            }
        } else {
            // Landscape always uses the horizontal layout at a fixed 64dp height and skips the
            // size check, so every call in landscape reaches this step.
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int cardHeight = (int) (64 * metrics.density + 0.5f);
            if (cardHeight > 0) {
                if (lp != null) {
                    lp.height = cardHeight;
                    setLayoutParams(lp);
                }
            }
        }
        // Reaching here means a layout was chosen, so the placeholder gives way to the video view.
        if (placeHolder != null) {
            placeHolder.setVisibility(GONE);
        }
        if (videoView != null) {
            videoView.setVisibility(VISIBLE);
        }
        if (!cardInflated) {
            cardInflated = true;

            // Inflated without a parent, so addView gives the card this FrameLayout's default
            // layout parameters.
            View card = LayoutInflater.from(context).inflate(cardStyle, null, false);
            if (card != null) {
                CTRoundImageView blurIv = card.findViewById(R.id.ct_sdk_fs_card_blur_iv);
                CTRoundImageView iconIv = card.findViewById(R.id.ct_sdk_fs_card_icon_iv);
                TextView nameTv = card.findViewById(R.id.ct_sdk_fs_card_name_tv);
                TextView btnTv = card.findViewById(R.id.ct_sdk_fs_card_cta_tv);
                // The icon border and radius depend on the layout: the tall card gets 16dp and a
                // translucent border, the others 8dp and grey.
                if (iconIv != null && !TextUtils.isEmpty(iconUrl)) {
                    iconIv.setBorderWidthDp(0.5f);
                    iconIv.setBorderColor(borderColor);
                    iconIv.setRadiusDp(radiusDp);
                    ImageLoader.getInstance().downloadImage(iconUrl, 2, eventTracker, new RoundImageLoadListener(iconIv, blurIv));
                }
                if (nameTv != null && !TextUtils.isEmpty(appName)) {
                    nameTv.setText(appName);
                }
                if (btnTv != null && !TextUtils.isEmpty(buttonTitle)) {
                    btnTv.setText(buttonTitle);
                }
                addView(card);
                setVisibility(VISIBLE);
            }
        }
    }

}
