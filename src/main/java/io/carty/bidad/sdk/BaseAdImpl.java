/*
 * Base for ad implementations, built from a loader's bid, config and event tracker, that drives
 * the show and impression lifecycle. tryShow either fires onImpression at once or starts
 * scheduleImpression, which posts tryImpression to the main handler every second until the ad is
 * visible enough, uncovered and has passed efTime checks. onImpression notifies the listener,
 * records the frequency cap and sends impression and win tracking. The C2S bidding callbacks store
 * prices that later loss and win notifications send. destroy cancels the pending check, dismisses
 * popups and unregisters from the lifecycle monitor.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import io.carty.bidad.sdk.internal.FrequencyManager;
import io.carty.bidad.sdk.internal.network.api.CTBidResponse;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAdImpl extends CacheableResource {

    /**
     * Public ad handle given to listeners; it carries placement id, request id and, when a bid
     * exists, the ecpm taken from its price.
     */
    public final CTBaseAd baseAd;
    /**
     * Callback dispatcher that forwards ad events to the registered listener.
     */
    public AdCallbackDispatcher listenerHolder;

    public final CTAdConfInfo adConf;

    public final CTBidResponse bidResponse;

    public final CTPayloadInfo.SeatBid.Bid bid;

    public final AdEventTracker eventTracker;
    public final CTAdRequest request;
    public final String adId;
    public OmidSessionWrapper omidSession;
    public MoreActionPopup aboutPopup;
    public String lossPrice;
    public String winPrice;
    public String placementId;
    public final boolean htmlAd;
    public final boolean creativeReady;
    public final String admString;
    public final String tag;
    public final int efTime;
    /**
     * Checked by isReady, which returns false without sending an event once this is set.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * While true, scheduleImpression posts nothing, which ends the periodic impression checks.
     */
    public boolean isShown;
    /**
     * Set by the first tryShow so later calls don't restart the impression flow.
     */
    public boolean isRequestedShow;
    /**
     * Maps adId to the most recently posted impression check so destroy can cancel it; accessed
     * while synchronized on this.
     */
    public final HashMap pendingTasks;
    public FeedbackPopup feedbackPopup;
    /**
     * Starts muted; vid_mute in the config can change it, and a non-negative request mute value
     * then overrides that.
     */
    public boolean muted = true;
    public BaseAdImpl parent;

    /**
     * Counts checks that were visible enough and uncovered; it is never reset, so the checks that
     * reach efTime need not be consecutive.
     */
    public int impressionCount;

    public boolean sldClick;

    /**
     * Copies the loader's bid, config and tracker; applyRequest runs after the config is read so
     * the request's mute value wins over vid_mute, and efTime is 0 without config.
     */
    public BaseAdImpl(AbstractAdLoader loader, String adId, CTAdRequest request) {
        this.adId = adId;
        this.request = request;
        this.bidResponse = loader.bidResponse;
        this.bid = loader.bid;
        CTAdConfInfo conf = loader.adConf;
        this.adConf = conf;
        this.eventTracker = loader.eventTracker;
        this.htmlAd = loader.isHtmlAd;
        this.creativeReady = loader.isCreativeReady;
        this.admString = loader.admString;
        this.tag = loader.logPrefix;
        if (conf != null) {
            this.sldClick = conf.getSld_clk() == 1;
            this.muted = this.adConf.getVid_mute() == 1;
        }
        applyRequest(request);
        this.efTime = this.adConf != null ? adConf.getEfTime() : 0;
        this.pendingTasks = new HashMap();
        CTBaseAd baseAd = new CTBaseAd();
        this.baseAd = baseAd;
        baseAd.setPlacementId(this.placementId);
        this.baseAd.setRequestId(adId);
        if (this.bid != null) {
            double ecpm;
            // The price goes through its string form and back to a double; if parsing fails the
            // raw price is used instead.
            try {
                ecpm = Double.parseDouble(String.valueOf(bid.getPrice()));
            } catch (Throwable th) {
                th.printStackTrace();
                ecpm = this.bid.getPrice();
            }
            this.baseAd.setEcpm(ecpm);
        }
    }

    /**
     * A negative mute value on the request leaves muted unchanged; a null request changes nothing,
     * so placementId stays as it was.
     */
    public void applyRequest(CTAdRequest adRequest) {
        if (adRequest != null) {
            this.placementId = adRequest.getPlacementId();
            if (adRequest.getMute() >= 0) {
                this.muted = adRequest.getMute() == 1;
            }
        }
    }

    /**
     * Decides whether a click may jump, using the configured ratio (0-100).
     *
     * @return 1 when the jump is allowed, otherwise 0
     */
    public final int canJump() {
        int ratio = 0;
        if (this.adConf != null) {
            ratio = this.adConf.getAtrRate();
        }
        // A ratio of 100 or more always allows the jump; a missing config gives ratio 0, which
        // never allows it.
        if (ratio >= 100) {
            return 1;
        }
        // The draw is 1 to 100 and the jump is allowed only when the draw is at most ratio, e.g.
        // ratio 30 allows draws 1 to 30.
        int nextInt = new Random().nextInt(100) + 1;
        String message = tag + " canJump random:" + nextInt + " ratio:" + ratio;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBaseAdImpl", message);
        }
        if (nextInt > ratio) {
            return 0;
        }
        return 1;
    }

    /**
     * Checks whether the ad is hidden or covered by a sibling view drawn above it.
     *
     * @param viewGroup the root view group that contains the ad
     * @return true if the ad counts as covered
     */
    public boolean isCovered(ViewGroup viewGroup) {
        int visibleWidth = getVisibleWidth();
        int visibleHeight = getVisibleHeight();
        CTAdConfInfo conf = this.adConf;
        boolean covered = false;
        // ef_ratio is a percentage, 50 without config; a ratio of 0 or a null view group skips the
        // check and the ad never counts as covered.
        int ef_ratio = conf != null ? conf.getEfRatio() : 50;
        if (ef_ratio != 0 && viewGroup != null) {
            String message = "isCover w:" + visibleWidth + " h:" + visibleHeight + " area:" + ef_ratio;
            if (CartyLogger.isLogEnabled()) {
                Log.i("ImpressionUtil", message);
            }
            if (ef_ratio != 0) {
                Rect rect = new Rect();
                boolean globalVisibleRect = viewGroup.getGlobalVisibleRect(rect);
                // The root's on-screen area must reach ef_ratio percent of the configured size in
                // pixels before any sibling search happens.
                boolean largeEnough = ((rect.bottom - rect.top) * (rect.right - rect.left)) * 100 >= (visibleWidth * visibleHeight) * ef_ratio;
                // From here the answer defaults to covered: a root that is off screen or too
                // little visible, or an ancestor that is not visible, all return true.
                covered = true;
                if (globalVisibleRect && largeEnough) {
                    View view = viewGroup;
                    search:
                    while (true) {
                        if (!(view.getParent() instanceof ViewGroup)) {
                            // Reached the top of the hierarchy without finding anything above the ad
                            covered = false;
                            break;
                        }
                        ViewGroup parentGroup = (ViewGroup) view.getParent();
                        // Visibility 0 is View.VISIBLE; a hidden or gone ancestor ends the walk
                        // with covered true.
                        if (parentGroup.getVisibility() != View.VISIBLE) {
                            break;
                        }
                        int index = 0;
                        // Finds the current view's index in its parent so that only the siblings
                        // after it are tested.
                        while (index < parentGroup.getChildCount() && parentGroup.getChildAt(index) != view) {
                            index++;
                        }
                        // Only children after the current one are drawn on top of it
                        for (int i = index + 1; i < parentGroup.getChildCount(); i++) {
                            Rect adRect = new Rect();
                            // Overlap is always measured against the ad root's own visible rect,
                            // not the current ancestor's.
                            viewGroup.getGlobalVisibleRect(adRect);
                            View childAt = parentGroup.getChildAt(i);
                            Drawable background;
                            // Only a visible sibling with a background counts; a ColorDrawable
                            // with alpha 0 is treated as see-through.
                            if (childAt != null && childAt.getVisibility() == View.VISIBLE
                                    && (background = childAt.getBackground()) != null
                                    && (!(background instanceof ColorDrawable) || ((ColorDrawable) background).getAlpha() != 0)) {
                                Rect siblingRect = new Rect();
                                childAt.getGlobalVisibleRect(siblingRect);
                                if (Rect.intersects(adRect, siblingRect)) {
                                    int overlapRight = Math.min(adRect.right, siblingRect.right);
                                    int overlapLeft = Math.max(adRect.left, siblingRect.left);
                                    int overlapWidth = overlapRight - overlapLeft;
                                    int overlapTop = Math.max(adRect.top, siblingRect.top);
                                    // Overlap area times 100 is compared with the root's measured
                                    // area times ef_ratio; e.g. a 300x250 root at 50 needs 37500
                                    // px, so a 300x130 overlap of 39000 px marks it covered.
                                    if (((Math.min(adRect.bottom, siblingRect.bottom) - overlapTop) * overlapWidth) * 100 >= (viewGroup.getMeasuredHeight() * viewGroup.getMeasuredWidth()) * ef_ratio) {
                                        break search;
                                    }
                                }
                            }
                        }
                        // No covering sibling at this level, so the walk moves up to the parent.
                        view = parentGroup;
                    }
                }
            }
        }
        String message = "isCover:" + covered;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBaseAdImpl", message);
        }
        return covered;
    }

    /**
     * Swaps the listener on the existing dispatcher; a null listener or a missing dispatcher
     * leaves the current listener in place.
     */
    public void setAdListener(ICTAdListener listener) {
        AdCallbackDispatcher adCallbackDispatcher = this.listenerHolder;
        if (adCallbackDispatcher != null && listener != null) {
            adCallbackDispatcher.adListener = listener;
        }
    }

    public abstract int getAdType();

    public abstract VastConfig getAdData();

    /**
     * Configured creative height in dp converted to pixels with the application context; 0 without
     * config, which makes isVisibleEnough fail.
     */
    public int getVisibleHeight() {
        if (this.adConf == null) {
            return 0;
        }
        Context context = DeviceInfo.getInstance().getContext();
        int height = DensityUtils.dpToPx(context, this.adConf.getH());
        String message = "checkVisible h:" + height;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBaseAdImpl", message);
        }
        return height;
    }

    /**
     * Width counterpart of getVisibleHeight, also 0 without config.
     */
    public int getVisibleWidth() {
        if (this.adConf == null) {
            return 0;
        }
        Context context = DeviceInfo.getInstance().getContext();
        int width = DensityUtils.dpToPx(context, this.adConf.getW());
        String message = "checkVisible w:" + width;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBaseAdImpl", message);
        }
        return width;
    }

    /**
     * Performs an impression check and triggers onImpression if conditions are met.
     *
     * @param viewGroup the root view group that contains the ad
     */
    public final void tryImpression(ViewGroup viewGroup) {
        // Precedence groups this as (config present and ef_check not 1) or visible enough, so
        // without config the view must pass isVisibleEnough.
        if (adConf != null && adConf.getEfCheck() != 1 || isVisibleEnough(viewGroup)) {
            // A covered ad retries a second later without counting this check.
            if (isCovered(viewGroup)) {
                scheduleImpression(viewGroup);
                return;
            }
            int count = this.impressionCount + 1;
            this.impressionCount = count;
            // With efTime 3 the impression fires on the third passing check, about three seconds
            // after tryShow because the first check is also delayed; efTime 0 or 1 fires on the
            // first.
            if (count >= this.efTime) {
                onImpression(viewGroup);
                return;
            } else {
                scheduleImpression(viewGroup);
                return;
            }
        }
        // Not visible enough yet, so polling continues.
        scheduleImpression(viewGroup);
    }

    /**
     * Shows the "About Advertiser" popup with the advertiser info.
     *
     * @param anchor The view to anchor the popup to.
     */
    public final void showAdvertiserPopup(View anchor) {
        // Returns quietly unless the bid carries a non-empty about-advertiser link.
        if (anchor == null || this.bid == null || this.bid.getExt() == null) {
            return;
        }
        String aboutAdvertiserLink = this.bid.getExt().getAboutAdvertiserLink();
        if (aboutAdvertiserLink == null || TextUtils.isEmpty(aboutAdvertiserLink)) {
            return;
        }

        // Ensure the context is an Activity to show a popup
        if (this.reference == null || this.reference.get() == null || ((Activity) this.reference.get()).isFinishing()) {
            String message = StringUtils.joinStrings(new StringBuilder(), tag, " context not activity can not show more popup");
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBaseAdImpl", message);
            }
            return;
        }

        // The popup is built once, with the anchor and link from the first call, and reused; later
        // calls only reposition and show it when hidden.
        if (this.aboutPopup == null) {
            this.aboutPopup = new MoreActionPopup((Context) this.reference.get(), anchor, new ClickHandler(this, aboutAdvertiserLink), this.bid.getExt().getAdvertiserinfo());
        }

        if (!this.aboutPopup.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Gap of 8 dp between the anchor and the popup.
            int dpToPx = DensityUtils.dpToPx(this.aboutPopup.context, 8);
            int screenHeight = this.aboutPopup.screenHeight;
            // Determine popup position based on available screen height
            if (location[1] < screenHeight / 2) {
                this.aboutPopup.showAsDropDown(anchor, 0, dpToPx);
            } else {
                // Placing it above the anchor shifts it up by the anchor height, the popup height
                // and the gap, e.g. 40 + 200 + 16 px gives a y offset of -256.
                int measuredHeight = this.aboutPopup.getContentView().getMeasuredHeight();
                this.aboutPopup.showAsDropDown(anchor, 0, -(anchor.getHeight() + measuredHeight + dpToPx));
            }
        }
    }

    /**
     * Shows the popup for user feedback.
     *
     * @param anchor The view to anchor the popup to.
     */
    public final void showFeedbackPopup(View anchor) {
        // Ensure context is valid
        if (this.reference == null || this.reference.get() == null || ((Activity) this.reference.get()).isFinishing()) {
            String message = StringUtils.joinStrings(new StringBuilder(), tag, " context not activity can not show feedback popup");
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTBaseAdImpl", message);
            }
            return;
        }

        // Created once and reused; the privacy callback receives this ad.
        if (this.feedbackPopup == null) {
            this.feedbackPopup = new FeedbackPopup((Context) this.reference.get(), anchor, new PrivacyCallback(this));
        }

        if (!this.feedbackPopup.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Same placement rule as the advertiser popup, with a 3 dp gap.
            int dpToPx = DensityUtils.dpToPx(this.feedbackPopup.context, 3);
            int screenHeight = this.feedbackPopup.screenHeight;
            if (location[1] < screenHeight / 2) {
                this.feedbackPopup.showAsDropDown(anchor, 0, dpToPx);
            } else {
                int measuredHeight = this.feedbackPopup.getContentView().getMeasuredHeight();
                this.feedbackPopup.showAsDropDown(anchor, 0, -(anchor.getHeight() + measuredHeight + dpToPx));
            }
        }
    }

    /**
     * Checks if the view is visible enough based on the configured exposure ratio.
     *
     * @param view the view to check for visibility
     * @return true if the visible area meets the exposure threshold
     */
    public boolean isVisibleEnough(View view) {
        int visibleWidth = getVisibleWidth();
        int visibleHeight = getVisibleHeight();
        CTAdConfInfo conf = this.adConf;
        try {
            // The view and all its ancestors must be shown; visibility 0 is View.VISIBLE.
            if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
                return false;
            }
            int ef_ratio = conf != null ? conf.getEfRatio() : 50;
            if (view.getVisibility() != View.VISIBLE || view.getParent() == null) {
                return false;
            }
            Rect rect = new Rect();
            if (!view.getGlobalVisibleRect(rect)) {
                return false;
            }
            // Areas are kept as long so that pixel products multiplied by 100 can't overflow an
            // int.
            long visibleArea = (long) rect.height() * rect.width();
            long confArea = (long) visibleWidth * visibleHeight;
            // A non-positive configured area always fails; otherwise visible pixels times 100 must
            // reach ef_ratio times the configured area, e.g. 640x100 px at 50 needs 32000 visible
            // px.
            if (confArea <= 0 || visibleArea * 100 < ef_ratio * confArea) {
                return false;
            }
            return true;
        } catch (Throwable unused) {
            return false;
        }
    }

    public final boolean canShow() {
        // An expired ad triggers a supplemental preload for the placement before failing with code
        // 24.
        if (AdUtils.isAdExpired(this.bid)) {
            PreloadManager.getInstance().preloadSupplemental(this.placementId, getAdType(), this.tag, "showAd");
            reportError("ad is expired", 24, "900");
            return false;
        }
        // A reached placement impression cap fails with code 3; both failures go through
        // reportError, which also tells the listener.
        if (FrequencyManager.getInstance().isPlacementImpLimit(this.placementId, this.adConf, this.tag)) {
            reportError("placement imp limit", 3, "900");
            return false;
        }
        return true;
    }

    @Override
    public void destroy() {
        String message = StringUtils.joinStrings(new StringBuilder(), tag, " destroy");
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBaseAdImpl", message);
        }
        // Shares the lock with scheduleImpression and removes the last posted check from the main
        // handler so it no longer runs tryImpression.
        synchronized (this) {
            if (!TextUtils.isEmpty(this.adId)) {
                Runnable runnable = (Runnable) this.pendingTasks.get(this.adId);
                if (runnable != null) {
                    ThreadManager.getInstance().mainHandler.removeCallbacks(runnable);
                }
                this.pendingTasks.remove(this.adId);
            }
        }
        if (this.aboutPopup != null && this.aboutPopup.isShowing()) {
            this.aboutPopup.dismiss();
        }
        if (this.feedbackPopup != null && this.feedbackPopup.isShowing()) {
            this.feedbackPopup.dismiss();
        }
        // Removes this ad from the lifecycle monitor's listener collection.
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitor.getInstance();
        Log.i("ActivityLifecycleMonitor", "unregister listener:" + this);
        if (monitor.listeners.contains(this)) {
            monitor.listeners.remove(this);
        }
    }

    /**
     * Schedules another impression check one second later.
     *
     * @param viewGroup the root view of the ad
     */
    public final void scheduleImpression(ViewGroup viewGroup) {
        // Once isShown is true no further check is posted.
        if (!this.isShown) {
            Runnable runnable = () -> tryImpression(viewGroup);
            synchronized (this) {
                // An empty adId means nothing is posted or stored, which ends the polling.
                if (!TextUtils.isEmpty(this.adId)) {
                    ThreadManager.getInstance().mainHandler.postDelayed(runnable, 1000);
                    // Only the newest runnable is kept per adId, and that is the one destroy
                    // cancels.
                    this.pendingTasks.put(this.adId, runnable);
                }
            }
        }
    }

    public void onImpression(ViewGroup adView) {
        String message = tag + " impressionActivityClassName:" + activityClassName;
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTBaseAdImpl", message);
        }
        // The listener hears of the impression before the cap is recorded and tracking is sent.
        if (this.listenerHolder != null) {
            CartyLogger.log(StringUtils.joinStrings(new StringBuilder(), this.listenerHolder.adName, " onAdImpression"), this.listenerHolder.logTag);
            AdCallbackDispatcher adCallbackDispatcher = this.listenerHolder;
            if (adCallbackDispatcher.adListener != null) {
                adCallbackDispatcher.adListener.onShown(adCallbackDispatcher.ad);
            }
        }

        // Counts toward the placement impression cap that canShow checks.
        FrequencyManager.getInstance().recordImp(this.placementId, this.adConf, this.tag);
        VastTrackingSender.getInstance().sendCompanionImpNotification(this.getAdData());
        VastConfig adData = this.getAdData();
        AdTrackingSender.sendImpressionNotification(this.bid, this.getAdData(), this.eventTracker, adData == null ? "" : adData.getMediaUri());
        // The win notification carries winPrice as last set by onC2SBiddingSuccess.
        AdTrackingSender.sendWinNotification(this.bid, this.winPrice);
        // Requests a supplemental preload for the placement after each impression.
        PreloadManager.getInstance().preloadSupplemental(this.placementId, getAdType(), this.tag, "impression");
    }

    public boolean isReady() {
        // A destroyed ad is not ready and sends no event.
        if (this.destroyed.get()) {
            return false;
        }
        int code = 1;
        boolean isAdExpired = AdUtils.isAdExpired(this.bid);
        // An expired bid sends a loss notification with reason 3.
        if (isAdExpired) {
            AdTrackingSender.sendLossNotification(this.bid, this.eventTracker, 3, this.lossPrice);
        }
        // Ready only when the loader flagged isCreativeReady and the bid is unexpired; event 300 then
        // carries code 1 when ready and 25 otherwise.
        boolean ready = this.creativeReady && !isAdExpired;
        if (!ready) {
            code = 25;
        }
        AdEventTracker tracker = this.eventTracker;
        if (tracker != null) {
            String message = tracker.adType + " adIsReady code:" + code + tracker.logSuffix;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", message);
            }
            AdEvent record = tracker.createEvent(300);
            record.setEc(code);
            AdEventTracker.saveEvent(record, tracker.adType);
        }
        return ready;
    }

    /**
     * Stores the price as lossPrice and in the bid's winPrice field, sends event 291 with it as
     * ecpm when non-empty, then a loss notification with reason 5.
     */
    public final void onC2SBiddingFailed(String price, Map<String, Object> map) {
        this.lossPrice = price;
        CTPayloadInfo.SeatBid.Bid bid = this.bid;
        if (bid != null) {
            bid.winPrice = price;
        }
        AdEventTracker adEventTracker = this.eventTracker;
        if (adEventTracker != null) {
            String message = adEventTracker.adType + " c2sLoss ecpm:" + price + adEventTracker.logSuffix;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", message);
            }
            AdEvent event = adEventTracker.createEvent(291);
            if (!TextUtils.isEmpty(price)) {
                event.setEcpm(price);
            }
            AdEventTracker.saveEvent(event, adEventTracker.adType);
        }
        AdTrackingSender.sendLossNotification(this.bid, this.eventTracker, 5, this.lossPrice);
    }

    /**
     * Stores the price as winPrice and in the bid's secondPrice field and sends event 290; the
     * stored winPrice is later sent by onImpression's win notification.
     */
    public final void onC2SBiddingSuccess(String price, Map<String, Object> map) {
        this.winPrice = price;
        CTPayloadInfo.SeatBid.Bid bid = this.bid;
        if (bid != null) {
            bid.secondPrice = price;
        }
        AdEventTracker adEventTracker = this.eventTracker;
        if (adEventTracker != null) {
            String message = adEventTracker.adType + " c2sWin ecpm:" + price + adEventTracker.logSuffix;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", message);
            }
            AdEvent event = adEventTracker.createEvent(290);
            if (!TextUtils.isEmpty(price)) {
                event.setEcpm(price);
            }
            AdEventTracker.saveEvent(event, adEventTracker.adType);
        }
    }

    /**
     * Notifies the listener first, then sends companion and regular click tracking with the
     * creative's tracking extra, or an empty string without a creative.
     */
    public void onClick() {
        AdCallbackDispatcher adCallbackDispatcher = this.listenerHolder;
        if (adCallbackDispatcher != null) {
            CartyLogger.log(StringUtils.joinStrings(new StringBuilder(), adCallbackDispatcher.adName, " onAdClicked"), adCallbackDispatcher.logTag);
            if (adCallbackDispatcher.adListener != null) {
                adCallbackDispatcher.adListener.onClicked(adCallbackDispatcher.ad);
            }
        }
        VastTrackingSender.getInstance().sendCompanionClickNotification(this.getAdData());
        VastConfig adData = this.getAdData();
        AdTrackingSender.sendClickNotification(this.bid, this.getAdData(), this.eventTracker, adData == null ? "" : adData.getMediaUri());
    }

    /**
     * Runs the ad-specific preparation and configures the listener dispatcher.
     */
    public void prepare() {
        onPrepare();

        // listenerHolder is bound only after onPrepare, so a dispatcher assigned there gets the
        // ad, a log tag with request and placement ids, and tag as its name.
        if (listenerHolder != null) {
            listenerHolder.ad = baseAd;
            if (listenerHolder.ad != null) {
                listenerHolder.logTag = " requestId:"
                        + listenerHolder.ad.getRequestId()
                        + " placementId:"
                        + listenerHolder.ad.getPlacementId();
            }
            listenerHolder.adName = tag;
        }
    }

    /**
     * Ad-specific preparation, called first by prepare().
     */
    public abstract void onPrepare();

    public void onRender(final ViewGroup adView, List<View> adClickViews, boolean clickOverlayContainer) {

    }

    public void onFeedbackIconClick(ImageView feedbackIcon, View anchorView) {
        showFeedbackPopup(feedbackIcon);
    }

    public final void handleClick(String jumpUrl, final WebView wv) {
        final AdEventTracker tracker = this.eventTracker;
        if (tracker != null) {
            // Click start is reported with zero coordinates.
            tracker.reportClickStart(0.0f, 0.0f);
        }

        boolean isHandled = false;
        // An empty jump URL skips the jump, so the click end is reported with code 32.
        if (!TextUtils.isEmpty(jumpUrl)) {
            isHandled = JumpAction.handleJumpAction(
                    DeviceInfo.getInstance().getContext(),
                    jumpUrl,
                    this.adId,
                    this.placementId, bid, adConf, wv, eventTracker);
        }

        if (tracker != null) {
            // Code 1 when the jump action handled the URL, 32 otherwise.
            tracker.reportClickEnd(isHandled ? 1 : 32, "");
        }
    }

    public final void tryShow(ViewGroup viewGroup) {
        // Only the first call acts; an expired bid still leaves the flag set, so later calls do
        // nothing.
        if (!this.isRequestedShow) {
            this.isRequestedShow = true;
            if (!AdUtils.isAdExpired(this.bid)) {
                CTAdConfInfo conf = this.adConf;
                // Without any exposure check configured the impression counts right away
                if (conf == null || (conf.getEfCheck() != 1 && conf.getEfRatio() == 0 && conf.getEfTime() == 0)) {
                    onImpression(viewGroup);
                } else {
                    // Otherwise the first exposure check runs one second later.
                    scheduleImpression(viewGroup);
                }
            }
        }
    }

    /**
     * Reports an error that occurred during ad processing.
     *
     * @param errorMessage detailed error message
     * @param errorCode    internal error code
     * @param sspErrorCode error code passed to the error notification
     */
    public void reportError(String errorMessage, int errorCode, String sspErrorCode) {
        // Reports the show end with the internal code, notifies the listener with error 30001,
        // then sends a loss notification with reason 2 and the error notification with
        // sspErrorCode.
        if (eventTracker != null) {
            eventTracker.reportShowEnd(errorCode, errorMessage);
        }

        // Notify callback listener about the error
        if (listenerHolder != null) {
            listenerHolder.notifyShowFailed(new CTAdError(30001, errorMessage));
        }

        AdTrackingSender.sendLossNotification(this.bid, this.eventTracker, 2, this.lossPrice);
        AdTrackingSender.sendErrorNotification(sspErrorCode, this.getAdData());
    }
}
