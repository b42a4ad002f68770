/*
 * Sends the ad tracking pings for a bid or VAST ad: win, loss, impression, click, error and
 * video-progress URLs. Each sender gathers its URLs into a HashSet, fills in macros through
 * replaceVastMacro, and fires one asynchronous TrackingRequester call per URL. The loss,
 * impression and click senders also log a start event on the AdEventTracker before sending. They
 * give every request of the batch one shared BatchResultCounter, built with the batch size and one
 * of the *TrackingEnd methods. Win and loss keep once-only flags on the bid itself, so repeated
 * calls for the same bid send nothing.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public abstract class AdTrackingSender {

    /**
     * LOG_TAG tags the per-URL request logs, and CTEVENT_TAG tags the logs that go with
     * AdEventTracker events.
     */
    private static final String LOG_TAG = "CTUrlTracking";
    private static final String CTEVENT_TAG = "CTEvent";

    /**
     * Sends every win URL of the bid at most once, with auctionMinToWin filled into
     * ${AUCTION_MIN_TO_WIN}. It does not touch the event tracker.
     */
    public static void sendWinNotification(CTPayloadInfo.SeatBid.Bid bid, String auctionMinToWin) {
        if (bid == null || bid.alreadySendWin) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(LOG_TAG, "sendWinNotification alreadySendWin return");
            }

            return;
        }
        // The flag is set before any URL is checked, so a bid with no win URLs is still marked and
        // later calls return at once.
        bid.alreadySendWin = true;

        // The set removes duplicates, so a URL that is both the bid's nurl and in ext's nurl list
        // is requested only once. Iteration order is not fixed.
        HashSet<String> winUrlList = new HashSet<>();
        String nurl = bid.getNurl();
        if (!TextUtils.isEmpty(nurl)) {
            winUrlList.add(nurl);
        }
        if (bid.getExt() != null && bid.getExt().getNurl() != null) {
            winUrlList.addAll(bid.getExt().getNurl());
        }

        if (CartyLogger.isLogEnabled()) {
            Log.i(LOG_TAG, "sendWinNotification list size:" + winUrlList.size());
        }

        for (String win : winUrlList) {
            if (TextUtils.isEmpty(win)) {
                continue;
            }
            // Win URLs get playhead 0, which formats as 00:00:00.000. They also get an empty error
            // code (so "0"), an empty asset URI and ${AUCTION_LOSS} set to 0.
            win = replaceVastMacro(win, 0, "", "", 0, auctionMinToWin);
            WinNotificationCallback callback = new WinNotificationCallback(win);
            TrackingRequester requester = new TrackingRequester();
            requester.requestAsync(win, callback);
        }
    }

    /**
     * Sends the bid's loss URLs once. It records start event 800 and, through the shared callback,
     * end event 810, both tagged with lossReason.
     */
    public static void sendLossNotification(
            CTPayloadInfo.SeatBid.Bid bid,
            AdEventTracker tracker,
            int lossReason,
            String auctionMinToWin) {
        if (bid == null || bid.alreadySendLoss) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(LOG_TAG, "sendLossNotification bid is null or already send return");
            }

            return;
        }
        // Marked before the empty check, so a bid with no loss URLs is never retried.
        bid.alreadySendLoss = true;

        HashSet<String> losUrlList = new HashSet<>();
        String lurl = bid.getLurl();
        if (!TextUtils.isEmpty(lurl)) {
            losUrlList.add(lurl);
        }
        if (bid.getExt() != null && bid.getExt().getLurl() != null) {
            losUrlList.addAll(bid.getExt().getLurl());
        }

        if (losUrlList.isEmpty()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(LOG_TAG, "sendLossNotification losUrlList is empty return");
            }

            return;
        }

        // The start event is saved before any request goes out, with cf set to the caller's
        // lossReason and not the mapped macro value.
        if (tracker != null) {
            if (CartyLogger.isLogEnabled()) {
                Log.d(CTEVENT_TAG, tracker.adType + " lossTrackingStart");
            }
            EventReport loss = tracker.createEvent(800);
            loss.setCf(lossReason);
            AdEventTracker.saveEvent(loss, tracker.adType);
        }

        // One callback serves the whole batch and is given its size. The lambda captures
        // lossReason, so sendLossTrackingEnd tags event 810 with the same reason.
        BatchResultCounter lossTrackingCallback =
                new BatchResultCounter(
                        losUrlList.size(),
                        tracker,
                        (isSuccess, eventApi) ->
                                sendLossTrackingEnd(lossReason, isSuccess, eventApi));

        if (CartyLogger.isLogEnabled()) {
            Log.i(LOG_TAG, "sendLossNotification list size:" + losUrlList.size());
        }

        for (String loss : losUrlList) {
            if (TextUtils.isEmpty(loss)) {
                continue;
            }

            // Map the loss reason to the ${AUCTION_LOSS} value.
            int loss_reason;
            if (lossReason == 1) {
                loss_reason = 200;
            } else if (lossReason == 5) {
                loss_reason = 102;
            } else {
                loss_reason = 2;
            }

            // For example, lossReason 5 puts 102 in ${AUCTION_LOSS}, while lossReason 3 or 0 falls
            // to the default and puts 2.
            loss = replaceVastMacro(loss, 0, "", "", loss_reason, auctionMinToWin);
            LossNotificationCallback callback = new LossNotificationCallback(loss, lossTrackingCallback);
            TrackingRequester requester = new TrackingRequester();
            requester.requestAsync(loss, callback);
        }
    }

    /**
     * Sends the impression URLs. Unlike win and loss there is no once-only flag, so every call
     * sends the whole set again and logs event 420 again.
     */
    public static void sendImpressionNotification(
            CTPayloadInfo.SeatBid.Bid bid, VastConfig vastConfig, AdEventTracker tracker, String mediaUri) {
        if (bid == null) {
            return;
        }

        // The set merges burl, ext's burl list and ext's impurl list. A URL that appears in more
        // than one of them is sent once.
        HashSet<String> impressionUrlList = new HashSet<>();
        if (!TextUtils.isEmpty(bid.getBurl())) {
            impressionUrlList.add(bid.getBurl());
        }
        if (bid.getExt() != null && bid.getExt().getBurl() != null) {
            impressionUrlList.addAll(bid.getExt().getBurl());
        }
        if (bid.getExt() != null && bid.getExt().getImpurl() != null) {
            impressionUrlList.addAll(bid.getExt().getImpurl());
        }
        if (impressionUrlList.isEmpty()) {
            return;
        }

        if (CartyLogger.isLogEnabled()) {
            Log.i(LOG_TAG, "sendImpressionNotification list size:" + impressionUrlList.size());
        }

        if (tracker != null) {
            if (CartyLogger.isLogEnabled()) {
                Log.d(CTEVENT_TAG, tracker.adType + " showTrackingStart" + tracker.logSuffix);
            }

            AdEventTracker.saveEvent(tracker.createEvent(420), tracker.adType);
        }

        // Shared by every impression request in this batch and given the batch size.
        // sendImpressionTrackingEnd receives the success flag and the tracker.
        BatchResultCounter callback =
                new BatchResultCounter(
                        impressionUrlList.size(),
                        tracker,
                        AdTrackingSender::sendImpressionTrackingEnd);

        for (String impression : impressionUrlList) {
            if (TextUtils.isEmpty(impression)) {
                continue;
            }

            // Macros are filled after duplicates are removed, so every copy of a URL gets its own
            // cache buster. The playhead falls back to 0 without a vastConfig. No min-to-win value
            // is passed, so ${AUCTION_MIN_TO_WIN} stays in the URL as it is.
            impression =
                    replaceVastMacro(
                            impression,
                            null != vastConfig ? vastConfig.contentPlayhead : 0,
                            "",
                            mediaUri,
                            0,
                            null);

            ImpressionTrackingCallback impressionCallback = new ImpressionTrackingCallback(impression, callback, tracker);
            TrackingRequester requester = new TrackingRequester();
            requester.requestAsync(impression, impressionCallback);
        }
    }

    /**
     * Sends only ext's clkurl list and ignores any other click field. It logs event 520 before
     * sending and event 530 through the shared callback.
     */
    public static void sendClickNotification(
            CTPayloadInfo.SeatBid.Bid bid, VastConfig vastConfig, AdEventTracker tracker, String mediaUri) {
        if (bid == null) {
            return;
        }

        HashSet<String> clickNotificationUrlList = new HashSet<>();

        // ext:{clkurl:{}}
        if (bid.getExt() != null && bid.getExt().getClkurl() != null) {
            for (String url : bid.getExt().getClkurl()) {
                // Here the macros are filled before the URL goes into the set. Two identical raw
                // URLs that contain [CACHEBUSTING] therefore get different digits and are both
                // sent.
                url =
                        replaceVastMacro(
                                url,
                                null != vastConfig ? vastConfig.contentPlayhead : 0,
                                "",
                                mediaUri,
                                0,
                                null);
                // An empty URL is left out, so the callback counts only the URLs that are sent.
                if (!TextUtils.isEmpty(url)) clickNotificationUrlList.add(url);
            }
        }

        if (clickNotificationUrlList.isEmpty()) {
            return;
        }

        if (CartyLogger.isLogEnabled()) {
            Log.i(LOG_TAG, "sendClickNotification list size:" + clickNotificationUrlList.size());
        }

        if (tracker != null) {
            if (CartyLogger.isLogEnabled()) {
                Log.d(CTEVENT_TAG, tracker.adType + " clickTrackingStart" + tracker.logSuffix);
            }

            AdEventTracker.saveEvent(tracker.createEvent(520), tracker.adType);
        }

        BatchResultCounter callback =
                new BatchResultCounter(
                        clickNotificationUrlList.size(),
                        tracker,
                        AdTrackingSender::sendClickTrackingEnd);

        for (String click : clickNotificationUrlList) {
            ClickTrackingCallback clickCallback = new ClickTrackingCallback(click, callback, tracker);
            TrackingRequester requester = new TrackingRequester();
            requester.requestAsync(click, clickCallback);
        }
    }

    /**
     * Sends every non-empty VAST error tracker URL, filling code into [ERRORCODE]. The current
     * playhead and media URI come from vastConfig. No event is recorded.
     */
    public static void sendErrorNotification(String code, VastConfig vastConfig) {
        if (null == vastConfig) {
            return;
        }
        String mediaUri = vastConfig.getMediaUri();

        HashSet<String> errorUrlList = new HashSet<>();
        for (TrackingUrl tracker : vastConfig.getErrorTrackers()) {
            if (!TextUtils.isEmpty(tracker.getUrl())) {
                errorUrlList.add(tracker.getUrl());
            }
        }

        if (errorUrlList.isEmpty()) {
            return;
        }

        if (CartyLogger.isLogEnabled()) {
            Log.i(LOG_TAG, "sendErrorNotification list size:" + errorUrlList.size());
        }

        for (String error : errorUrlList) {
            // Only the filled URL is requested. The raw URL is what ErrorTrackingCallback is built
            // with.
            String url =
                    replaceVastMacro(
                            error, vastConfig.contentPlayhead, code, mediaUri, 0, null);
            ErrorTrackingCallback callback = new ErrorTrackingCallback(error);
            TrackingRequester requester = new TrackingRequester();
            requester.requestAsync(url, callback);
        }
    }

    /**
     * The error parameter holds one tracking URL here. The URL is filled with the playhead and
     * media URI and sent once, and no result is passed back to the caller.
     */
    public static void sendVideoProgressNotification(
            String error, int contentPlayhead, String mediaUri) {
        if (TextUtils.isEmpty(error)) {
            return;
        }

        if (CartyLogger.isLogEnabled()) {
            Log.v(LOG_TAG, "sendVideoProgressNotification list:" + error);
        }

        error = replaceVastMacro(error, contentPlayhead, "", mediaUri, 0, null);
        NoOpHttpCallback callback = new NoOpHttpCallback();
        TrackingRequester requester = new TrackingRequester();
        requester.requestAsync(error, callback);
    }

    /**
     * Replaces the VAST macros in a tracking URL.
     *
     * @param url             The URL to fill in.
     * @param contentPlayhead The media playhead time in milliseconds, substituted for [CONTENTPLAYHEAD].
     * @param errorCode       The error code substituted for [ERRORCODE]; "0" when empty.
     * @param mediaUri        The media file URL substituted for [ASSETURI].
     * @param auction_loss    The value substituted for ${AUCTION_LOSS}.
     * @param auction_min_win The value substituted for ${AUCTION_MIN_TO_WIN}, if not empty.
     * @return The URL with the macros substituted, or "" for an empty URL.
     */
    public static String replaceVastMacro(
            String url, int contentPlayhead, String errorCode, String mediaUri, int auction_loss, String auction_min_win) {
        // A null or empty URL short-circuits to "" before any macro work, and callers skip empty
        // URLs.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            // An empty or null errorCode fills [ERRORCODE] with "0".
            url = url.replace("[ERRORCODE]", TextUtils.isEmpty(errorCode) ? "0" : errorCode);

            // Format contentPlayhead as HH:mm:ss.SSS.
            try {
                // The int is formatted as milliseconds since the epoch in GMT, so 65000 becomes
                // 00:01:05.000. HH wraps each day, so 90061000 ms becomes 01:01:01.000. If this
                // throws, [CONTENTPLAYHEAD] stays in place and the other macros are still filled.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                url = url.replace("[CONTENTPLAYHEAD]", formatter.format(contentPlayhead));
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Cache buster macro: eight random digits, the first one non-zero.
            Random rand = new Random();
            StringBuilder cacheBuster = new StringBuilder();
            // i only moves when a digit is appended, so zeros drawn for the first place are
            // dropped and drawn again. For example, draws 0, 4, 0, 7… give "407…". The result is
            // always 8 digits, from 10000000 to 99999999.
            for (int i = 0; i < 8; ) {
                String randomNumber = Integer.toString(rand.nextInt(10));

                if (cacheBuster.length() == 0) {
                    if (Integer.parseInt(randomNumber) > 0) {
                        cacheBuster.append(randomNumber);
                        i++;
                    }
                } else {
                    cacheBuster.append(randomNumber);
                    i++;
                }
            }
            url = url.replace("[CACHEBUSTING]", cacheBuster.toString());

            url = url.replace("[ASSETURI]", mediaUri);

            // Format timestamp
            try {
                // Locale.US keeps ASCII digits in the ISO-8601 UTC timestamp used for [TIMESTAMP].
                // A failure here leaves the macro in place.
                DateFormat formatter =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                url = url.replace("[TIMESTAMP]", formatter.format(new Date()));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // This is always filled. Callers other than the loss sender pass 0.
            url = url.replace("${AUCTION_LOSS}", String.valueOf(auction_loss));
            // A null or empty value leaves ${AUCTION_MIN_TO_WIN} in the URL as it is.
            if (!TextUtils.isEmpty(auction_min_win)) {
                url = url.replace("${AUCTION_MIN_TO_WIN}", auction_min_win);
            }
        } catch (Throwable t) {
            // Any other exception returns the URL with only the replacements made before the
            // throw.
            t.printStackTrace();
            if (CartyLogger.isLogEnabled()) {
                Log.e(LOG_TAG, "replaceVastMacro error msg:" + t.getMessage());
            }
        }
        return url;
    }

    /**
     * Records click end event 530 with ec 1 for success or 2 for failure. Since code is never
     * negative, ec is always set. A null tracker records nothing.
     */
    public static void sendClickTrackingEnd(boolean isSuccess, AdEventTracker tracker) {
        if (null == tracker) {
            return;
        }
        int code = isSuccess ? 1 : 2;
        if (CartyLogger.isLogEnabled()) {
            Log.d(
                    CTEVENT_TAG, tracker.adType + " clickTrackingEnd" + " code:" + code + tracker.logSuffix);
        }

        EventReport evt = tracker.createEvent(530);

        if (code >= 0) {
            evt.setEc(code);
        }

        AdEventTracker.saveEvent(evt, tracker.adType);
    }

    /**
     * Records impression end event 430 with ec 1 for success or 2 for failure. A null tracker
     * records nothing.
     */
    public static void sendImpressionTrackingEnd(boolean isSuccess, AdEventTracker tracker) {
        if (null == tracker) {
            return;
        }
        int code = isSuccess ? 1 : 2;
        if (CartyLogger.isLogEnabled()) {
            Log.d(
                    CTEVENT_TAG, tracker.adType + " showTrackingEnd" + " code:" + code + tracker.logSuffix);
        }

        EventReport evt = tracker.createEvent(430);

        if (code > 0) {
            evt.setEc(code);
        }

        AdEventTracker.saveEvent(evt, tracker.adType);
    }

    /**
     * Records loss end event 810 with cf set to the loss reason from sendLossNotification and ec 1
     * for success or 2 for failure.
     */
    public static void sendLossTrackingEnd(int event, boolean isSuccess, AdEventTracker tracker) {
        if (null == tracker) {
            return;
        }
        int code = isSuccess ? 1 : 2;
        if (CartyLogger.isLogEnabled()) {
            Log.d(
                    CTEVENT_TAG, tracker.adType + " lossTrackingEnd" + " code:" + code + tracker.logSuffix);
        }

        EventReport evt = tracker.createEvent(810);
        evt.setCf(event);

        if (code > 0) {
            evt.setEc(code);
        }

        AdEventTracker.saveEvent(evt, tracker.adType);
    }
}
