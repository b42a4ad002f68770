/*
 * Lays out a splash ad's countdown overlay and handles its skip and close buttons. The constructor
 * inflates the layout and looks up its views. setupSkipView shows the skip button and sizes its
 * click area from the measured text. showCloseButton hides the skip area, cancels the pending
 * countdown ticks and shows the close button. A tap on either button ends in the subclass's
 * finishAd; a skip also reports a skipped event to the ad's media events first.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iab.omid.library.cartyio.adsession.media.MediaEvents;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTAdTagView;

public abstract class CountdownLayout extends RelativeLayout {

    /**
     * Every view field may be null if the inflated layout lacks that id, so each method checks
     * before use.
     */
    public LinearLayout adContainer;
    public TextView countdownText;
    public FrameLayout skipContainer;
    public TextView skipText;
    public View skipClickView;
    public FrameLayout closeContainer;
    public View closeView;
    public CTAdTagView adTagView;

    public AdCallbackDispatcher adCallback;
    public SplashAdImpl splashAd;

    /**
     * Defaults to 5 and is only stored here; setSkipTime replaces it.
     */
    public int skipTime = 5;
    /**
     * Filled when setupSkipView runs its posted task, and reused by onSkipClicked to put the click
     * view back to that size.
     */
    public int skipWidth;
    public int skipHeight;
    public boolean allowShowSkip;
    public boolean autoClose;

    /**
     * Field initializers, including countdownTask, run before initViews is called here.
     */
    public CountdownLayout(Context context, AdCallbackDispatcher adCallback, SplashAdImpl splashAd) {
        super(context);
        this.adCallback = adCallback;
        this.splashAd = splashAd;
        initViews(context);
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public void setAllowShowSkip(boolean allowShowSkip) {
        this.allowShowSkip = allowShowSkip;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public CTAdTagView getAdTagView() {
        return adTagView;
    }

    /**
     * Inflates the layout with this view as parent, so the ids below are found among its children.
     */
    public final void initViews(Context context) {

        View.inflate(context, R.layout.ct_sdk_layout_countdown, this);

        adContainer = findViewById(R.id.ct_sdk_countdown_ad_container);
        countdownText = findViewById(R.id.ct_sdk_countdown_tv);
        skipContainer = findViewById(R.id.ct_sdk_countdown_skip_fl);
        skipText = findViewById(R.id.ct_sdk_countdown_skip_tv);
        skipClickView = findViewById(R.id.ct_sdk_countdown_skip_click_view);
        closeContainer = findViewById(R.id.ct_sdk_countdown_close_fl);
        closeView = findViewById(R.id.ct_sdk_countdown_close_view);
        adTagView = findViewById(R.id.ct_sdk_countdown_ad_tag_view);
        View privacyView = findViewById(R.id.ct_sdk_countdown_privacy_iv);
        if (privacyView != null) {
            // Reads splashAd when the click happens, so a null ad makes the click do nothing.
            privacyView.setOnClickListener(v -> {
                SplashAdImpl adImpl = splashAd;
                if (adImpl != null) {
                    adImpl.showFeedbackPopup(privacyView);
                }
            });
        }
    }

    /**
     * The cast means every concrete subclass must also be a SplashCountdownLayout; otherwise
     * construction fails with a ClassCastException.
     */
    public final CountdownTicker countdownTask = new CountdownTicker((SplashCountdownLayout) this);

    /**
     * Does nothing without the skip text; when skip is not allowed only the text is hidden.
     */
    public final void setupSkipView() {
        if (skipText == null) {
            return;
        }
        if (allowShowSkip) {
            skipText.setVisibility(View.VISIBLE);
            if (skipClickView != null) {
                skipClickView.setVisibility(View.VISIBLE);
                // Posted so the text has been laid out before its size is read and copied to the
                // click view.
                skipText.post(() -> {

                    skipWidth = skipText.getWidth();
                    skipHeight = skipText.getHeight();
                    // Fall back to a default click area when the text has not been measured yet
                    if (skipWidth <= 0 || skipHeight <= 0) {
                        // When the text has no size yet, a fixed 28×20 dp area is used instead,
                        // for example 84×60 px at a density of 3.
                        skipWidth = DensityUtils.dpToPx(getContext(), 28);
                        skipHeight = DensityUtils.dpToPx(getContext(), 20);
                    }
                    ViewGroup.LayoutParams layoutParams = skipClickView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = skipWidth;
                        layoutParams.height = skipHeight;
                        skipClickView.setLayoutParams(layoutParams);
                        if (splashAd != null) {
                            splashAd.applyScale(skipClickView);
                        }
                    }

                });

                // The listener is set right away, while the sizing above happens later on the UI
                // thread.
                skipClickView.setOnClickListener(this::onSkipClicked);
            }
        } else {

            skipText.setVisibility(View.GONE);
        }
    }

    /**
     * Should be called once the countdown ends or must stop, so that no further ticks fire after
     * the close button appears.
     */
    public final void showCloseButton() {

        if (skipContainer != null) {
            skipContainer.setVisibility(View.GONE);
        }
        // Removes pending countdownTask runs from the shared main handler, which stops the
        // countdown.
        ThreadManager.getInstance().mainHandler.removeCallbacks(countdownTask);
        if (closeContainer != null) {

            closeContainer.setVisibility(View.VISIBLE);
            if (closeView != null) {
                if (splashAd != null) {
                    splashAd.applyScale(closeView);
                }
                closeView.setOnClickListener(this::onCloseClicked);
            }
        }
    }

    /**
     * When resizeClickArea is set, the close view shrinks to a fixed 26 dp square before the ad
     * finishes.
     */
    public final void onCloseClicked(View v) {


        if (splashAd != null) {
            int closeSize = DensityUtils.dpToPx(getContext(), 26);
            // Shrink the close button's click area back to its plain size
            if (closeView != null && splashAd.clickAreaScaleEnabled) {
                ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = closeSize;
                    layoutParams.height = closeSize;
                    closeView.setLayoutParams(layoutParams);
                }
            }

        }
        finishAd();
    }

    /**
     * Puts the click view back to the size measured in setupSkipView, reports the skip, then
     * finishes.
     */
    public final void onSkipClicked(View v) {
        if (splashAd != null) {
            if (skipClickView != null && splashAd.clickAreaScaleEnabled) {
                ViewGroup.LayoutParams layoutParams = skipClickView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = skipWidth;
                    layoutParams.height = skipHeight;
                    skipClickView.setLayoutParams(layoutParams);
                }
            }
        }
        SplashCountdownLayout countdownLayout = (SplashCountdownLayout) this;
        // Any failure here, for example a null ad, is only printed, so finishAd still runs.
        try {
            MediaEvents mediaEvents = countdownLayout.ad.mediaEvents;
            if (mediaEvents != null) {
                mediaEvents.skipped();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finishAd();
    }

    /**
     * Called after either button is tapped; subclasses decide how the ad ends.
     */
    public abstract void finishAd();

}
