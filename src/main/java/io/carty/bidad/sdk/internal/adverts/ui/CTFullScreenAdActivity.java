/*
 * Full-screen screen of interstitial and rewarded ads. AbstractAd.showAd puts the ad's show record
 * (AdShowInfo) in RegistryHolder under the ad id and starts this activity with it as "requestId";
 * the record is taken out once, so the manifest keeps the activity from being recreated on
 * rotation. An HTML adm is shown in a web view, a VAST ad plays its cached media file in CTMediaView
 * and ends on its companion end card, else on the second end card or the app-detail card. The
 * impression is counted as BaseAdImpl.tryShow does: at once, or after the ef_* exposure time.
 * Every click entry point ends in handleClick. A rewarded ad grants its reward once, when the video
 * completes; skipping it asks through SkipDialog first. Closing reports the close, notifies
 * onClosed and finishes.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import io.carty.bidad.sdk.AdCallbackDispatcher;
import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.AdShowInfo;
import io.carty.bidad.sdk.AdTrackingSender;
import io.carty.bidad.sdk.AdUtils;
import io.carty.bidad.sdk.BaseAdWebView;
import io.carty.bidad.sdk.BannerWebView;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.EdgeToEdgeActivity;
import io.carty.bidad.sdk.FeedbackPopup;
import io.carty.bidad.sdk.ImageLoader;
import io.carty.bidad.sdk.JumpAction;
import io.carty.bidad.sdk.MoreActionPopup;
import io.carty.bidad.sdk.PreloadManager;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.RegistryHolder;
import io.carty.bidad.sdk.SkipDialog;
import io.carty.bidad.sdk.ThreadManager;
import io.carty.bidad.sdk.TrackingFraction;
import io.carty.bidad.sdk.TrackingTime;
import io.carty.bidad.sdk.VastConfig;
import io.carty.bidad.sdk.VastTrackingSender;
import io.carty.bidad.sdk.internal.FrequencyManager;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTAdTagView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTAppDetailView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTConductView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTFullScreenVideoCard;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTProgressView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTSecondEndCardView;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.ConductClickListener;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;
import io.carty.bidad.sdk.openapi.CTAdRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Implements ConductClickListener so taps on the conduct view reach onConductClick and, like every
 * other click entry point, end in handleClick. Most fields are filled once in onCreate from the
 * show record, and the flags below keep one-shot steps (impression, reward, end card, close) from
 * running twice.
 */
public class CTFullScreenAdActivity extends EdgeToEdgeActivity implements ConductClickListener {
    public static final String TAG = "CTFullScreenAdActivity";

    /**
     * Key under which the show record was stored in RegistryHolder; it is also passed to
     * JumpAction with each click.
     */
    public String requestId;
    public String placementId;
    public CTAdRequest request;
    public CTAdConfInfo adConfig;
    public JsonObject context;
    public VastConfig vastConfig;
    public CTPayloadInfo.SeatBid.Bid bid;
    public AdEventTracker eventTracker;
    public AdCallbackDispatcher adCallback;
    public boolean muted;
    /**
     * 0 interstitial, 1 rewarded.
     */
    public int adType;
    /**
     * Chooses the path in onCreate: true loads the bid's adm in a web view, false plays the VAST
     * media.
     */
    public boolean htmlAd;

    public ViewGroup rootView;
    public WebView webView;
    public ViewGroup webContainer;
    public CTMediaView mediaView;
    public CTFullScreenVideoCard videoCard;
    public View videoView;
    public View coverView;
    public int videoWidth;
    public CTConductView conductView;
    public CTProgressView barProgress;
    public CTProgressView circleProgress;
    public String progressColor;
    /**
     * 1 shows the remaining seconds, 2 the circle, anything else the bar.
     */
    public int progressMode;
    public TextView timerText;
    public View timerContainer;
    public View closeView;
    public ImageView backgroundView;
    public ImageView blurredView;
    public Bitmap blurredBitmap;
    public CTAdTagView adTagView;
    public String iconUrl;
    public String appName;
    public String cta;

    /**
     * The page the user is on, reported with each click: "html", "video" or "endcard".
     */
    public String currentPage;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, stored by dispatchTouchEvent and sent with
     * click and close reports.
     */
    public float downX;
    public float downY;
    /**
     * 1 when the video may be skipped (adconf skp); skipPending is then set once its end is
     * reached.
     */
    public int skipType;
    public boolean skipPending;
    /**
     * Seconds of play after which the skip control shows.
     */
    public int skipDelay;
    /**
     * Set while SkipDialog is up, so onPause does not treat the dialog's own pause as a background
     * pause.
     */
    public boolean skipDialogShown;
    public boolean awaitingPageLoad;
    public boolean closeViewResizable;
    /**
     * Set first in onDestroy; the delayed effect and close tasks check it and do nothing after
     * teardown.
     */
    public boolean released;
    public boolean impressed;
    public boolean endCardShown;
    public boolean rewarded;
    public boolean closed;
    /**
     * True only when onPause paused playback, so onResume restarts only what it paused itself.
     */
    public boolean pausedByActivity;
    /**
     * Seconds counted by effectTask; the impression fires once this reaches ef_time.
     */
    public int effectTicks;
    public Runnable effectTask;
    public Runnable closeTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getStringExtra("requestId");
        placementId = getIntent().getStringExtra("placementId");
        // remove, not get: the record is consumed here, so a second start with the same id finds
        // null and finishes at once.
        AdShowInfo info = (AdShowInfo) RegistryHolder.registry.map.remove(requestId);
        if (info == null) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "no show record for requestId:" + requestId);
            }
            finish();
            return;
        }
        request = info.request;
        adConfig = info.confInfo;
        context = info.context;
        vastConfig = info.vastConfig;
        bid = info.bid;
        eventTracker = info.eventTracker;
        adCallback = info.adCallback;
        muted = info.muted;
        adType = info.adType;
        htmlAd = info.htmlAd;
        // Without an adconf, skipType stays 0 (no skip) and the close control keeps its fixed
        // size.
        if (adConfig != null) {
            skipType = adConfig.getSkp();
            closeViewResizable = adConfig.getCkaScl() == 1;
        }
        // Must run after adConfig and vastConfig are assigned above, because getSkipDelay reads
        // both.
        skipDelay = getSkipDelay();
        // Formats the resource color as eight uppercase hex digits including alpha; %X prints a
        // negative int unsigned, so opaque white gives "FFFFFFFF".
        progressColor = String.format("%08X", getResources().getColor(R.color.ct_sdk_color_progress));
        try {
            setContentView(R.layout.ct_sdk_activity_full_screen);
            rootView = findViewById(R.id.ct_sdk_fs_root);
            webContainer = findViewById(R.id.ct_sdk_fs_web_fl);
            videoCard = findViewById(R.id.ct_sdk_fs_video_card);
            conductView = findViewById(R.id.ct_sdk_fs_conduct_view);
            barProgress = findViewById(R.id.ct_sdk_fs_progress_view);
            timerText = findViewById(R.id.ct_sdk_fs_timer_tv);
            timerContainer = findViewById(R.id.ct_sdk_fs_timer_fl);
            closeView = findViewById(R.id.ct_sdk_fs_close_fl);
            backgroundView = findViewById(R.id.ct_sdk_fs_bg_iv);
            blurredView = findViewById(R.id.ct_sdk_fs_blur_iv);
            adTagView = findViewById(R.id.ct_sdk_fs_ad_tag_view);
            closeView.setOnClickListener(this::onCloseClick);
            setupAdTag();
            if (htmlAd) {
                showHtml();
            } else {
                showVideo();
            }
            if (eventTracker != null) {
                // Code 1 is reported only after layout and content setup finished; any throw lands
                // in the catch, which reports 24 with the message and closes the ad.
                eventTracker.reportShowEnd(1, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (eventTracker != null) {
                eventTracker.reportShowEnd(24, t.getMessage());
            }
            closeAd();
        }
    }

    /**
     * skp_dly when the config sets it, else the VAST skipoffset, else sdu.
     */
    public final int getSkipDelay() {
        // A configured skp_dly of zero or more wins, so 0 means the control may show at once; a
        // negative value falls through to the VAST offset.
        if (adConfig != null && adConfig.getSkpDly() >= 0) {
            return adConfig.getSkpDly();
        }
        if (vastConfig != null && !TextUtils.isEmpty(vastConfig.skipOffset)) {
            String offset = vastConfig.skipOffset;
            if (TrackingFraction.isValidPercent(offset)) {
                // Strips the percent sign and divides by 100 for the percent and by 1000 for
                // milliseconds to seconds: "25%" with duration 30000 gives 25 * 30000 / 100000 =
                // 7, the half second dropped by integer division.
                return Integer.parseInt(offset.substring(0, offset.length() - 1)) * vastConfig.duration / 100000;
            }
            Integer ms = TrackingTime.parseTrackingTime(offset);
            if (ms != null) {
                // parseTrackingTime yields milliseconds or null; null falls through to sdu.
                return ms / 1000;
            }
        }
        // Last fallback: sdu, or 0 when there is no adconf.
        return adConfig == null ? 0 : adConfig.getSdu();
    }

    public final void setupAdTag() {
        AdUtils.setAdvertiserLinkClick(bid, adTagView, v -> {
            // Link and advertiser info are read from the bid at tap time, when the popup opens.
            String link = bid.getExt().getAboutAdvertiserLink();
            MoreActionPopup popup = new MoreActionPopup(this, v,
                    new LinkDialogListener(this, new WeakReference<>(this), link), bid.getExt().getAdvertiserinfo());
            popup.showAsDropDown(v);
        });
        View feedback = findViewById(R.id.ct_sdk_fs_feedback_iv);
        // The feedback icon may be missing from the layout, so it is wired only when found.
        if (feedback != null) {
            feedback.setOnClickListener(v -> new FeedbackPopup(this, v,
                    new FeedbackDialogListener(this, new WeakReference<>(this))).showAsDropDown(v));
        }
    }

    public final void showHtml() {
        currentPage = "html";
        // Cleared in onPageReady; for HTML ads the impression and close timer wait for the page to
        // load.
        awaitingPageLoad = true;
        loadPage(bid == null ? null : bid.getAdm(), false);
    }

    /**
     * Shows markup (an HTML adm) or a URL (a companion end card) in the web host; its clicks come
     * through FullScreenAdListener.
     */
    public final void loadPage(String content, boolean isUrl) {
        // A new web view is built on each call; removeAllViews drops the previous one, and the
        // webView field tracks the latest for onDestroy and JumpAction.
        BaseAdWebView page = new BannerWebView(this);
        page.setLoadListener(new FullScreenAdListener(this));
        webContainer.removeAllViews();
        webContainer.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.setVisibility(View.VISIBLE);
        webView = page;
        if (isUrl) {
            page.loadUrl(content);
        } else {
            // Null markup loads an empty page.
            page.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "UTF-8", null);
        }
    }

    /**
     * Called by FullScreenAdListener once the HTML page has loaded: starts the impression and the
     * close control.
     */
    public final void onPageReady() {
        awaitingPageLoad = false;
        startImpression();
        // For HTML ads the close control appears skipDelay seconds after load.
        scheduleClose(skipDelay);
    }

    public final void showVideo() {
        currentPage = "video";
        videoWidth = vastConfig == null ? 0 : vastConfig.getVideoWidth();
        if (bid != null) {
            iconUrl = bid.getIurl();
            appName = bid.getBundle();
        }
        if (adConfig != null) {
            // An empty getn falls back to the install string.
            cta = TextUtils.isEmpty(adConfig.getGetn()) ? getString(R.string.ct_sdk_str_install) : adConfig.getGetn();
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.getInstance().downloadImage(iconUrl, 3, eventTracker, new ImageLoadListener(this));
            // The conduct view is bound only with an icon and sget == 1, the same condition the
            // second end card needs in openEndCard.
            if (adConfig != null && adConfig.getSget() == 1) {
                conductView.prepareForAnimation();
                conductView.bind(false, 0, iconUrl, cta, eventTracker, this);
            }
        }
        mediaView = findViewById(R.id.ct_sdk_fs_media_view);
        mediaView.muted = muted;
        // When the media cannot be loaded there is no player: the impression starts, and
        // onVideoEnd goes straight to the end card with mediaView null, so no reward is granted.
        if (!mediaView.loadVastVideo(vastConfig)) {
            mediaView = null;
            startImpression();
            onVideoEnd();
            return;
        }
        mediaView.setVisibility(View.VISIBLE);
        mediaView.addMuteButton();
        mediaView.setOnPlayerListener(new FullScreenAdCallback(this));
        mediaView.setAutoControl(true);
        // Taps on the video count as clicks only without adconf or with glc == 1.
        if (adConfig == null || adConfig.getGlc() == 1) {
            mediaView.setOnClickListener(v -> handleClick(currentPage, "video"));
        }
    }

    /**
     * The impression as BaseAdImpl.tryShow starts it: at once without exposure checks, else after
     * the configured exposure time.
     */
    public final void startImpression() {
        // Immediate only when there is no adconf or all three exposure settings are off; for
        // example ef_check 0, ef_ratio 0 and ef_time 3 goes to startEffectFlow.
        if (adConfig == null || (adConfig.getEfCheck() != 1 && adConfig.getEfRatio() == 0 && adConfig.getEfTime() == 0)) {
            onImpression();
        } else {
            startEffectFlow();
        }
    }

    /**
     * Counts the impression now, once, as BaseAdImpl.onImpression does.
     */
    public final void onImpression() {
        if (impressed) {
            return;
        }
        impressed = true;
        // The tag is empty without a callback dispatcher, and is passed to both the frequency
        // record and the preload.
        String tag = adCallback == null ? "" : adCallback.adName;
        if (adCallback != null) {
            CartyLogger.log(adCallback.adName + " onAdImpression", adCallback.logTag);
            if (adCallback.adListener != null) {
                adCallback.adListener.onShown(adCallback.ad);
            }
        }
        FrequencyManager.getInstance().recordImp(placementId, adConfig, tag);
        VastTrackingSender.getInstance().sendCompanionImpNotification(vastConfig);
        // The media URI is sent as an empty string when there is no VAST config.
        AdTrackingSender.sendImpressionNotification(bid, vastConfig, eventTracker,
                vastConfig == null ? "" : vastConfig.getMediaUri());
        AdTrackingSender.sendWinNotification(bid, bid == null ? null : bid.secondPrice);
        // Passes 50 for rewarded ads and 20 otherwise.
        PreloadManager.getInstance().preloadSupplemental(placementId, adType == 1 ? 50 : 20, tag, "impression");
    }

    /**
     * Counts the impression after ef_time seconds on screen, checked every second as
     * BaseAdImpl.scheduleImpression does.
     */
    public final void startEffectFlow() {
        // Only one chain of ticks runs, and none once the impression has been counted.
        if (impressed || effectTask != null) {
            return;
        }
        effectTask = new Runnable() {
            @Override
            public void run() {
                if (released || impressed) {
                    return;
                }
                effectTicks++;
                // Ticks run at 1 s intervals: with ef_time 3 they count 1, 2, 3 and fire at about
                // 3 s; with ef_time 0 the first tick, at 1 s, already fires.
                if (effectTicks >= adConfig.getEfTime()) {
                    onImpression();
                } else {
                    ThreadManager.getInstance().mainHandler.postDelayed(this, 1000L);
                }
            }
        };
        ThreadManager.getInstance().mainHandler.postDelayed(effectTask, 1000L);
    }

    /**
     * Shows the close control after the given seconds.
     */
    public final void scheduleClose(int delaySeconds) {
        // Only one close timer is pending; a new call, as from openEndCard, replaces the one set
        // by onPageReady.
        if (closeTask != null) {
            ThreadManager.getInstance().mainHandler.removeCallbacks(closeTask);
        }
        closeTask = () -> {
            if (!released && closeView != null) {
                closeView.setVisibility(View.VISIBLE);
            }
        };
        // Negative delays are clamped to 0; seconds become milliseconds, so 5 posts after 5000 ms.
        ThreadManager.getInstance().mainHandler.postDelayed(closeTask, Math.max(0, delaySeconds) * 1000L);
    }

    /**
     * Called with the seconds played: the skip control shows once a skippable video has played
     * skipDelay seconds.
     */
    public final void showCloseWhenSkippable(int elapsedSeconds) {
        // Makes the control visible only once, and not after the end card is up, whose own delay
        // governs the control.
        if (skipType == 1 && elapsedSeconds >= skipDelay && closeView != null
                && closeView.getVisibility() != View.VISIBLE && !endCardShown) {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    public final void stopTimers() {
        if (timerContainer != null) {
            timerContainer.setVisibility(View.GONE);
        }
        if (circleProgress != null) {
            circleProgress.setVisibility(View.GONE);
        }
        if (barProgress != null) {
            barProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The video has ended, failed or been skipped: grant the reward of a completed rewarded video,
     * then show the end card.
     */
    public final void onVideoEnd() {
        // Hides the timer and both progress views, whichever mode was used.
        stopTimers();
        if (mediaView != null && !mediaView.completed) {
            // A failed or skipped video stops here; the end card takes its place.
            mediaView.releasePlayer();
        }
        // Granted once, and only when the player exists, completed, and was not marked skipped by
        // stopPlayback; a missing or failed video gives no reward.
        if (adType == 1 && !rewarded && mediaView != null && mediaView.completed && !mediaView.skipped) {
            rewarded = true;
            HashMap<String, Object> data = new HashMap<>();
            // Without adconf the reward name is null and the value 0.
            data.put("rewarded_name", adConfig == null ? null : adConfig.getRewardedName());
            data.put("rewarded_value", adConfig == null ? 0 : adConfig.getRewardedValue());
            if (adCallback != null) {
                adCallback.notifyReward(data);
            }
        }
        openEndCard();
    }

    /**
     * The companion in a web view, else the second end card (sget, with its own close), else the
     * app-detail card; the close control follows after ec_dly seconds.
     */
    public final void openEndCard() {
        // onVideoEnd can be reached by completion, failure and skip; this guard lets the end card
        // open only once, and not after teardown.
        if (endCardShown || released) {
            return;
        }
        endCardShown = true;
        currentPage = "endcard";
        // Hidden so the end card's ec_dly decides when closing is offered again.
        if (closeView != null) {
            closeView.setVisibility(View.GONE);
        }
        int delay = adConfig == null ? 0 : adConfig.getEcDly();
        String endCardUrl = AdUtils.getEndCardUrl(vastConfig);
        if (!TextUtils.isEmpty(endCardUrl)) {
            // A value starting with "http" is loaded as a URL, anything else as HTML markup.
            loadPage(endCardUrl, endCardUrl.startsWith("http"));
        } else if (adConfig != null && adConfig.getSget() == 1 && !TextUtils.isEmpty(iconUrl)) {
            CTSecondEndCardView endCard = findViewById(R.id.ct_sdk_fs_second_end_card);
            endCard.setVisibility(View.VISIBLE);
            // This branch returns before scheduleClose: the second end card gets the delay and the
            // close view and handles its close itself.
            endCard.startEndCard(adConfig.getGlc() != 1, eventTracker, iconUrl, appName, cta, delay,
                    new ActivityViewHolder(this, closeView));
            if (mediaView != null) {
                // Uses the current video frame as the card's background.
                endCard.setEndCardBackground(mediaView.getTextureBitmap());
            }
            return;
        } else {
            CTAppDetailView appDetail = findViewById(R.id.ct_sdk_fs_app_detail);
            appDetail.setVisibility(View.VISIBLE);
            appDetail.setEndCardClickListener(new ActivityHolderWidgetListener(this));
        }
        // The web and app-detail end cards show the close control after ec_dly seconds (0 without
        // adconf).
        scheduleClose(delay);
    }

    /**
     * The one click of every entry point: reports it, notifies onClicked with the click pings, and
     * opens the click-through.
     */
    public final void handleClick(String pageId, String modId) {
        if (eventTracker != null) {
            // Both reports use the coordinates of the last touch-down recorded in
            // dispatchTouchEvent.
            eventTracker.reportOtherClick(downX, downY, pageId, modId);
            eventTracker.reportClickStart(downX, downY);
        }
        prepareJump();
        // Prefers the VAST click-through and falls back to the first companion's click-through.
        String url = vastConfig == null ? null : vastConfig.getClickThroughUrl();
        if (TextUtils.isEmpty(url) && vastConfig != null && !vastConfig.getCompanionAds().isEmpty()) {
            url = vastConfig.getCompanionAds().get(0).clickThroughUrl;
        }
        // With no URL no jump is tried and jumped stays false, so the click end is reported with
        // 32 rather than 1.
        boolean jumped = !TextUtils.isEmpty(url) && JumpAction.handleJumpAction(this, url, requestId, placementId,
                bid, adConfig, webView, eventTracker);
        if (eventTracker != null) {
            eventTracker.reportClickEnd(jumped ? 1 : 32, "");
        }
    }

    public final void onAdClicked(String pageId, String modId) {
        handleClick(pageId, modId);
    }

    public final void onEndCardClick(String modId) {
        // After openEndCard, currentPage is "endcard", so end-card clicks are reported against
        // that page.
        handleClick(currentPage, modId);
    }

    @Override
    public final void onConductClick(String modId) {
        handleClick(currentPage, modId);
    }

    /**
     * What a click does before its jump, as BaseAdImpl.onClick: onClicked and the click pings.
     */
    public final void prepareJump() {
        if (adCallback != null) {
            CartyLogger.log(adCallback.adName + " onAdClicked", adCallback.logTag);
            if (adCallback.adListener != null) {
                adCallback.adListener.onClicked(adCallback.ad);
            }
        }
        VastTrackingSender.getInstance().sendCompanionClickNotification(vastConfig);
        AdTrackingSender.sendClickNotification(bid, vastConfig, eventTracker,
                vastConfig == null ? "" : vastConfig.getMediaUri());
    }

    /**
     * While the video plays the control skips it (a rewarded ad asks first); afterwards it closes
     * the ad.
     */
    public final void onCloseClick(View v) {
        // The skip branch applies only while a player exists, the end card is not up and the video
        // has not completed; otherwise the control closes the ad.
        if (mediaView != null && !endCardShown && !mediaView.completed) {
            if (adType == 1) {
                // Set before pausing so onPause does not mark the pause as its own; what happens
                // next is left to SkipDialog through ActivityHolder.
                skipDialogShown = true;
                mediaView.pausePlayback();
                new SkipDialog(this, new ActivityHolder(this)).show();
            } else {
                // An interstitial skips without asking: the skip ping, then the player is stopped
                // and marked skipped, then the end card opens.
                VastTrackingSender.getInstance().sendSkipNotification(vastConfig);
                stopPlayback();
                onVideoEnd();
            }
            return;
        }
        closeAd();
    }

    public final void stopPlayback() {
        if (mediaView != null) {
            // Marked skipped before release, so the reward check in onVideoEnd sees skipped and
            // grants nothing.
            mediaView.setSkipped(true);
            mediaView.releasePlayer();
        }
    }

    public final void closeAd() {
        // The closed flag makes the close report and onClosed happen once, shared with onDestroy.
        if (closed) {
            return;
        }
        closed = true;
        if (eventTracker != null) {
            eventTracker.reportCloseAd(downX, downY);
        }
        if (adCallback != null) {
            adCallback.notifyAdClosed();
        }
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before the event reaches child views, so click handlers triggered by this
        // gesture already see its position.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the close control is visible, and then acts as a tap on it: skip
        // while playing, else close.
        if (closeView != null && closeView.getVisibility() == View.VISIBLE) {
            closeView.performClick();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a playing video and not while the skip dialog has paused it, so onResume
        // will not restart a video the dialog holds.
        if (mediaView != null && mediaView.isPlaying() && !skipDialogShown) {
            pausedByActivity = true;
            mediaView.pausePlayback();
            VastTrackingSender.sendPauseNotification(vastConfig);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedByActivity && mediaView != null) {
            pausedByActivity = false;
            mediaView.startPlayback();
            VastTrackingSender.sendResumeNotification(vastConfig);
        }
    }

    @Override
    public void onDestroy() {
        // Set before removing callbacks, so any task that still runs sees it and stops.
        released = true;
        if (effectTask != null) {
            ThreadManager.getInstance().mainHandler.removeCallbacks(effectTask);
        }
        if (closeTask != null) {
            ThreadManager.getInstance().mainHandler.removeCallbacks(closeTask);
        }
        if (mediaView != null) {
            mediaView.releasePlayer();
        }
        if (webView != null) {
            webView.destroy();
        }
        // When the activity is destroyed without closeAd, onClosed is still sent once; the close
        // report is not.
        if (!closed && adCallback != null) {
            closed = true;
            adCallback.notifyAdClosed();
        }
        super.onDestroy();
    }
}
