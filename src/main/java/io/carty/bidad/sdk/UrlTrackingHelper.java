/*
 * Fires tracking pings for a bid or ad: win, loss, impression, click, error and video progress.
 * Each sender gathers URLs from the bid or ad into a HashSet, so a repeated URL fires once. It
 * expands macros through replaceVastMacros and sends each URL asynchronously with a new
 * TrackingHttpRequester. Loss, impression and click also report a start event through the
 * AdCallback before sending. They then give a SequencedNotifier the URL count and the matching end
 * method, which builds the end event with code 1 or 2. Win and loss set a flag on the bid first,
 * so a repeat call for the same bid only logs.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public abstract class UrlTrackingHelper {
    /**
     * A null bid and a bid whose isLoaded flag is already set both end in the "alreadySendWin"
     * log.
     */
    public static void sendWinNotification(CTPayloadInfo.SeatBid.Bid bid) {
        if (bid != null && !bid.isLoaded) {
            // The flag is set before any request is made, so a second call never sends again, even
            // if these requests fail.
            bid.isLoaded = true;
            HashSet<String> winList = new HashSet<>();
            if (!TextUtils.isEmpty(bid.getNurl())) {
                winList.add(bid.getNurl());
            }
            // The win URL from the bid and the extra list are merged; a URL found in both fires
            // once.
            if (bid.extra != null && bid.extra.getNurl() != null) {
                winList.addAll(bid.extra.getNurl());
            }
            String content = "sendWinNotification list size:" + winList.size();
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTUrlTracking", content);
            }
            Iterator iterator = winList.iterator();

            while (true) {
                String url;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    url = (String) iterator.next();
                } while (TextUtils.isEmpty(url));
                // Win URLs get no playhead or asset, an error code of "0" and an auction-loss
                // value of 0; the callback is given the unexpanded URL.
                String sendUrl = replaceVastMacros(url, 0, "", "", 0);
                WinNotifyCallback callback = new WinNotifyCallback(url);
                (new TrackingHttpRequester()).requestAsync(sendUrl, callback);
            }
        } else {
            String content = "sendWinNotification alreadySendWin return";
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTUrlTracking", content);
            }
        }
    }

    /**
     * The isShown flag guards this, so only the first call for a bid sends loss pings. lossReason
     * is recorded on both start and end events.
     */
    public static void sendLossNotification(CTPayloadInfo.SeatBid.Bid bid, AdCallback cb, int lossReason) {
        if (bid != null && !bid.isShown) {
            bid.isShown = true;
            HashSet<String> losUrlList = new HashSet<>();
            if (!TextUtils.isEmpty(bid.getLurl())) {
                losUrlList.add(bid.getLurl());
            }
            if (bid.extra != null && bid.extra.getLurl() != null) {
                losUrlList.addAll(bid.extra.getLurl());
            }
            if (losUrlList.isEmpty()) {
                String content = "sendLossNotification losUrlList is empty return";
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTUrlTracking", content);
                }
            } else {
                // The start event is reported before any request goes out, so it precedes every
                // end event.
                if (cb != null) {
                    String content = StringHelper.joinStrings(new StringBuilder(), cb.tag, " lossTrackingStart");
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTEvent", content);
                    }
                    EventReport event = cb.createEvent(800);
                    event.setCf(lossReason);
                    AdCallback.sendEvent(event, cb.tag);
                }
                // The end callback captures lossReason, so endLossTracking reports the same reason
                // that the start event carried.
                SequencedNotifier notifier = new SequencedNotifier(losUrlList.size(), cb, (success, callback) ->
                        UrlTrackingHelper.endLossTracking(lossReason, success, callback));
                String content1 = "sendLossNotification list size:" + (losUrlList.size());
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTUrlTracking", content1);
                }
                Iterator iterator = losUrlList.iterator();

                while (true) {
                    String url;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        url = (String) iterator.next();
                    } while (TextUtils.isEmpty(url));

                    // A reason of 1 puts 200 into ${AUCTION_LOSS}, and any other reason puts 2;
                    // for example, reason 3 turns "l?al=${AUCTION_LOSS}" into "l?al=2".
                    String sendUrl = replaceVastMacros(url, 0, "", "",
                            lossReason == 1 ? 200 : 2);
                    LossNotificationCallback callback = new LossNotificationCallback(url, notifier);
                    (new TrackingHttpRequester()).requestAsync(sendUrl, callback);
                }
            }
        } else {
            String content = "sendLossNotification bid is null or already send return";
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTUrlTracking", content);
            }
        }
    }

    /**
     * There is no sent flag here, so each call fires again. A null bid or an empty URL set sends
     * nothing, not even the start event.
     */
    public static void sendImpressionNotification(CTPayloadInfo.SeatBid.Bid bid, AdData ad, AdCallback cb, String assetUri) {
        if (bid != null) {
            HashSet<String> impressionTrackingList = new HashSet<>();
            if (!TextUtils.isEmpty(bid.getBurl())) {
                impressionTrackingList.add(bid.getBurl());
            }
            // The burl and impurl lists from extra are merged with the bid's own burl.
            if (bid.extra != null && bid.extra.getBurl() != null) {
                impressionTrackingList.addAll(bid.extra.getBurl());
            }
            if (bid.extra != null && bid.extra.getImpurl() != null) {
                impressionTrackingList.addAll(bid.extra.getImpurl());
            }
            if (!impressionTrackingList.isEmpty()) {
                String content = "sendImpressionNotification list size:" + impressionTrackingList.size();
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTUrlTracking", content);
                }
                if (cb != null) {
                    String content1 = cb.tag + " showTrackingStart" + cb.detail;
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTEvent", content1);
                    }
                    EventReport event = cb.createEvent(420);
                    AdCallback.sendEvent(event, cb.tag);
                }
                SequencedNotifier notifier = new SequencedNotifier(impressionTrackingList.size(), cb, UrlTrackingHelper::endImpressionTracking);
                Iterator iterator = impressionTrackingList.iterator();

                while (true) {
                    String url;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        url = (String) iterator.next();
                    } while (TextUtils.isEmpty(url));

                    // With no ad, the playhead is 0, which expands to "00:00:00.000".
                    int position = 0;
                    if (ad != null) {
                        position = ad.playhead;
                    }
                    String sendUrl = replaceVastMacros(url, position, "", assetUri, 0);
                    // The callback gets both the raw URL and the expanded one.
                    ImpressionNotificationCallback callback = new ImpressionNotificationCallback(url, notifier, cb, sendUrl);
                    (new TrackingHttpRequester()).requestAsync(sendUrl, callback);
                }
            }
        }
    }

    /**
     * Only the extra click URLs are used. They are expanded before entering the set, and
     * [CACHEBUSTING] differs on every expansion, so two entries carrying it never collapse into
     * one. Empty URLs are left out, and an empty set sends no start event.
     */
    public static void sendClickNotification(CTPayloadInfo.SeatBid.Bid bid, AdData ad, AdCallback cb, String assetUri) {
        if (bid != null) {
            HashSet<String> clickUrlList = new HashSet<>();
            if (bid.extra != null && bid.extra.getClkurl() != null) {
                Iterator iterator = bid.extra.getClkurl().iterator();

                while (iterator.hasNext()) {
                    String url = (String) iterator.next();
                    int position = 0;

                    if (ad != null) {
                        position = ad.playhead;
                    }
                    // An empty URL is left out, so the notifier counts only the URLs that are sent.
                    if (!TextUtils.isEmpty(url)) clickUrlList.add(replaceVastMacros(url, position, "", assetUri, 0));
                }
            }
            if (clickUrlList.isEmpty()) return;

            String content = "sendClickNotification list size:" + clickUrlList.size();
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTUrlTracking", content);
            }
            if (cb != null) {
                String content1 = cb.tag + " clickTrackingStart" + cb.detail;
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTEvent", content1);
                }

                EventReport event = cb.createEvent(520);
                AdCallback.sendEvent(event, cb.tag);
            }

            SequencedNotifier notifier = new SequencedNotifier(clickUrlList.size(), cb, UrlTrackingHelper::endClickTracking);
            Iterator iterator = clickUrlList.iterator();

            while (true) {
                String url;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    url = (String) iterator.next();
                } while (TextUtils.isEmpty(url));
                ClickTrackingCallback callback = new ClickTrackingCallback(url, notifier, cb);
                (new TrackingHttpRequester()).requestAsync(url, callback);
            }
        }
    }

    /**
     * Pings the ad's error trackers with the given code. No start or end event is reported, and a
     * null ad sends nothing.
     */
    public static void sendErrorNotification(String errorCode, AdData ad) {
        if (ad != null) {
            String assetUri = ad.getAssetUri();
            HashSet<String> urlList = new HashSet<>();
            Iterator it = ad.getErrorTrackers().iterator();

            TrackingUrl url;
            while (it.hasNext()) {
                url = (TrackingUrl) it.next();
                if (!TextUtils.isEmpty(url.getUrl())) {
                    urlList.add(url.getUrl());
                }
            }

            if (!urlList.isEmpty()) {
                String content1 = "sendErrorNotification list size:" + urlList.size();
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTUrlTracking", content1);
                }
                Iterator iterator = urlList.iterator();
                while (iterator.hasNext()) {
                    String url1 = (String) iterator.next();
                    // Unlike the other senders, this one passes errorCode, so [ERRORCODE] gets the
                    // real code, or "0" when it is blank.
                    String sendUrl = replaceVastMacros(url1, ad.playhead, errorCode, assetUri, 0);
                    ErrorTrackingCallback callback = new ErrorTrackingCallback(url1);
                    (new TrackingHttpRequester()).requestAsync(sendUrl, callback);
                }
            }
        }
    }

    /**
     * progress is one URL to ping, not a list; a null or empty value sends nothing, and the reply
     * is ignored.
     */
    public static void sendVideoProgressNotification(String progress, int playhead, String assetUri) {
        if (TextUtils.isEmpty(progress)) {
            return;
        }
        String content = "sendVideoProgressNotification list:" + progress;
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTUrlTracking", content);
        }
        String url = replaceVastMacros(progress, playhead, "", assetUri, 0);
        NoOpTrackingCallback callback = new NoOpTrackingCallback();
        (new TrackingHttpRequester()).requestAsync(url, callback);
    }

    /**
     * Returns "" for a null or empty URL. The macros are replaced in order: error code, playhead,
     * cache buster, asset URI, timestamp and auction loss. If one step throws, the URL is returned
     * with only the earlier replacements done.
     */
    public static String replaceVastMacros(String url, int playHead, String errorcode, String assetUri, int auctionLoss) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            // A null or empty code becomes "0", so [ERRORCODE] is never left blank.
            if (TextUtils.isEmpty(errorcode)) {
                errorcode = "0";
            }
            url = url.replace("[ERRORCODE]", errorcode);

            try {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                // The playhead is formatted as milliseconds from zero in GMT; 75500 gives
                // "00:01:15.500". Hours wrap after a day.
                String playBackTimestamp = formatter.format(playHead);
                url = url.replace("[CONTENTPLAYHEAD]", playBackTimestamp);
            } catch (Throwable playheadError) {
                playheadError.printStackTrace();
            }

            // eight random digits, the first one never zero
            Random generator = new Random();
            StringBuilder randomStringBuilder = new StringBuilder();
            int digitCount = 0;
            while (digitCount < 8) {
                int randomNumber = generator.nextInt(10);
                if (randomStringBuilder.length() == 0 && randomNumber <= 0) {
                    continue;
                }
                randomStringBuilder.append(Integer.toString(randomNumber));
                digitCount++;
            }

            url = url.replace("[CACHEBUSTING]", randomStringBuilder.toString());

            // A null assetUri makes replace throw; the outer catch then leaves [TIMESTAMP] and
            // ${AUCTION_LOSS} unreplaced.
            url = url.replace("[ASSETURI]", assetUri);

            try {
                // The UTC time has milliseconds and a literal Z, in the form
                // yyyy-MM-ddTHH:mm:ss.SSSZ.
                String format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timestamp = formatter.format(new Date());
                url = url.replace("[TIMESTAMP]", timestamp);
            } catch (Throwable timestampError) {
                timestampError.printStackTrace();
            }

            url = url.replace("${AUCTION_LOSS}", String.valueOf(auctionLoss));
        } catch (Throwable error) {
            error.printStackTrace();
            String content = "replaceVastMacro error msg:" + error.getMessage();
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTUrlTracking", content);
            }
        }

        return url;
    }

    /**
     * Success gives code 1 and failure gives 2. Since both are non-negative, the error code is
     * always set on the end event.
     */
    public static void endClickTracking(boolean success, AdCallback callback) {
        if (callback != null) {
            int code = success ? 1 : 2;
            String content = callback.tag + " clickTrackingEnd code:" + code + callback.detail;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", content);
            }

            EventReport event = callback.createEvent(530);
            if (code >= 0) {
                event.setEc(code);
            }

            AdCallback.sendEvent(event, callback.tag);
        }
    }

    /**
     * The result maps to 1 or 2, as for clicks, and the code is always set because both values are
     * positive.
     */
    public static void endImpressionTracking(boolean success, AdCallback callback) {
        if (callback != null) {
            int code = success ? 1 : 2;
            String content = callback.tag + " showTrackingEnd code:" + code + callback.detail;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", content);
            }

            EventReport event = callback.createEvent(430);
            if (code > 0) {
                event.setEc(code);
            }

            AdCallback.sendEvent(event, callback.tag);
        }
    }

    /**
     * The reason is stored on the end event as well as the code, so it matches the loss start
     * event.
     */
    public static void endLossTracking(int reason, boolean success, AdCallback callback) {
        if (callback != null) {
            int code = success ? 1 : 2;
            String content = callback.tag + " lossTrackingEnd code:" + code + callback.detail;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", content);
            }

            EventReport event = callback.createEvent(810);
            event.setCf(reason);
            if (code > 0) {
                event.setEc(code);
            }

            AdCallback.sendEvent(event, callback.tag);
        }
    }
}
