/*
 * Turns native ad markup into a flat NativeAdInfo, copies its click and impression trackers onto a
 * bid's extension lists, gathers click-through URLs and starts VAST aggregation for video ads.
 * loadNativeAd moves startAdAggregation onto the main thread with video download enabled, and an
 * aggregation error reaches the callback as a null config. parseNativeInfo can rewrite the
 * markup's top-level link in place, so calling it before fillTrackers or collectClickUrls changes
 * which click trackers and URLs those two methods see.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;

import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo.Asset;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo.EventTracker;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo.Link;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo.SeatBid.Bid;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo.SeatBid.Bid.Ext;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class NativeAdUtils {
    public static void loadNativeAd(String adm, final VastConfigCallback listener, final String placementId, final Context context) {
        // Through ThreadManager, startAdAggregation runs on the main thread, with downloadVideo
        // always true.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                startAdAggregation(true, adm, listener, placementId, context);
            }
        });
    }

    /**
     * Maps each asset by numeric id to one NativeAdInfo field: 100 title text, 203 image url, 201
     * icon url, 300 video VAST tag, and the data values 402 subtitle, 412 call to action, 403
     * rating, 404 likes, 401 sponsored and 202 logo url. Assets are read in order, so a repeated
     * id overwrites the earlier value. Returns null for a null adm.
     */
    public static NativeAdInfo parseNativeInfo(CTAdmNativeInfo adm) {
        if (adm == null) {
            return null;
        }
        NativeAdInfo ad = new NativeAdInfo();
        Iterator<Asset> it = adm.getAssets().iterator();
        while (true) {
            Link link;
            if (!it.hasNext()) {
                break;
            }
            Asset asset = it.next();
            // An asset whose id matches but lacks the expected title, img, data or video object is
            // skipped entirely, including the link step below. An unknown id fills no field but
            // still reaches the link step.
            if (100 == asset.getId()) {
                if (asset.getTitle() == null) {
                    continue;
                } else {
                    ad.title = asset.getTitle().getText();
                }
            } else if (203 == asset.getId()) {
                if (asset.getImg() == null) {
                    continue;
                } else {
                    ad.imageUrl = asset.getImg().getUrl();
                }
            } else if (402 == asset.getId()) {
                if (asset.getData() == null) {
                    continue;
                } else {
                    ad.subTitle = asset.getData().getValue();
                }
            } else if (412 == asset.getId()) {
                if (asset.getData() == null) {
                    continue;
                } else {
                    ad.callToAction = asset.getData().getValue();
                }
            } else if (300 == asset.getId()) {
                if (asset.getVideo() == null) {
                    continue;
                } else {
                    ad.videoVast = asset.getVideo().getVasttag();
                }
            } else if (403 == asset.getId()) {
                if (asset.getData() == null) {
                    continue;
                } else {
                    ad.rating = asset.getData().getValue();
                }
            } else if (404 == asset.getId()) {
                if (asset.getData() == null) {
                    continue;
                } else {
                    ad.likes = asset.getData().getValue();
                }
            } else if (401 == asset.getId()) {
                if (asset.getData() == null) {
                    continue;
                } else {
                    ad.sponsored = asset.getData().getValue();
                }
            } else if (201 == asset.getId()) {
                if (asset.getImg() == null) {
                    continue;
                } else {
                    ad.iconUrl = asset.getImg().getUrl();
                }
            } else if (202 == asset.getId()) {
                if (asset.getData() == null) {
                    continue;
                } else {
                    ad.logoUrl = asset.getData().getValue();
                }
            }
            // Only an asset link with a non-empty url or fallback is copied. When adm already has
            // a link, its clicktrackers, fallback and url are overwritten in place, so the last
            // qualifying asset's link wins.
            if (!(asset.getLink() == null || (TextUtils.isEmpty(asset.getLink().getUrl()) && TextUtils.isEmpty(asset.getLink().getFallback())))) {
                if (adm.getLink() == null) {
                    link = new Link();
                    adm.setLink(link);
                } else {
                    link = adm.getLink();
                }
                link.setClicktrackers(asset.getLink().getClicktrackers());
                link.setFallback(asset.getLink().getFallback());
                link.setUrl(asset.getLink().getUrl());
            }
        }
        return ad;
    }

    /**
     * Appends trackers from adm to the bid's Ext and creates Ext first if it is absent. Non-empty
     * link click trackers go to clkurl. Event trackers whose event equals 1 and that have a
     * non-empty url go to impurl, followed by non-empty imptrackers. Nothing is de-duplicated, so
     * a second call on the same pair adds every URL again. Does nothing if either argument is
     * null.
     */
    public static void fillTrackers(Bid bid, CTAdmNativeInfo adm) {
        if (bid != null && adm != null) {
            if (bid.getExt() == null) {
                bid.setExt(new Ext());
            }
            if (!(adm.getLink() == null || adm.getLink().getClicktrackers() == null)) {
                Iterator<String> clickTrackers = adm.getLink().getClicktrackers().iterator();
                while (clickTrackers.hasNext()) {
                    String clickTracker = clickTrackers.next();
                    if (!TextUtils.isEmpty(clickTracker)) {
                        bid.getExt().getClkurl().add(clickTracker);
                    }
                }
            }
            if (!(adm.getEventtrackers() == null)) {
                Iterator<EventTracker> trackers = adm.getEventtrackers().iterator();
                while (trackers.hasNext()) {
                    EventTracker tracker = trackers.next();
                    if (1 == tracker.getEvent() && !TextUtils.isEmpty(tracker.getUrl())) {
                        bid.getExt().getImpurl().add(tracker.getUrl());
                    }
                }
            }
            if (!(adm.getImptrackers() == null || adm.getImptrackers() == null)) {
                Iterator<String> impTrackers = adm.getImptrackers().iterator();
                while (impTrackers.hasNext()) {
                    String impTracker = impTrackers.next();
                    if (!TextUtils.isEmpty(impTracker)) {
                        bid.getExt().getImpurl().add(impTracker);
                    }
                }
            }
        }
    }

    /**
     * Appends candidate click URLs to urls in a fixed order: the adm link's url, then its
     * fallback, then the NativeAdInfo adData click-through URL. Empty or missing values are
     * skipped, and urls must be non-null. For example, a link with url a and no fallback, plus
     * click-through c, yields a, c.
     */
    public static void collectClickUrls(CTAdmNativeInfo adm, NativeAdInfo nativeAd, ArrayList<String> urls) {
        if (adm != null) {
            Link link = adm.getLink();
            if (link != null) {
                if (!TextUtils.isEmpty(link.getUrl())) {
                    urls.add(link.getUrl());
                }
                if (!TextUtils.isEmpty(link.getFallback())) {
                    urls.add(link.getFallback());
                }
            }
        }
        if (nativeAd != null && nativeAd.adData != null && !TextUtils.isEmpty(nativeAd.adData.getClickThroughUrl())) {
            urls.add(nativeAd.adData.getClickThroughUrl());
        }
    }

    /**
     * Builds a VideoDownloader around the application context from DeviceInfo. The downloader
     * receives the callback, a new VastParseTask built with its connect and read timeouts, and
     * the placement id. VastAggregator then runs on the single vastXml string.
     */
    public static void startAdAggregation(final boolean downloadVideo, String vastXml, final ConfigCallback configCallback, String placementId, Context context) {
        Context applicationContext = DeviceInfo.getInstance().getContext();
        Preconditions.checkNotNull(applicationContext, "context cannot be null", "");
        VideoDownloader videoDownloader = new VideoDownloader(downloadVideo, applicationContext);
        Preconditions.checkNotNull(configCallback, "vastManagerListener cannot be null", "");
        Preconditions.checkNotNull(context, "context cannot be null", "");
        // The listener, task and placement id are all set on the downloader before aggregate is
        // called.
        if (videoDownloader.vastParseTask == null) {
            videoDownloader.listener = configCallback;
            videoDownloader.vastParseTask = new VastParseTask(videoDownloader, videoDownloader.connectTimeout, videoDownloader.readTimeout, context.getApplicationContext());
            videoDownloader.placementId = placementId;
            try {
                // Any exception thrown while starting aggregation is logged and answered with
                // onConfigLoaded(null), so the listener still gets a result on failure.
                AsyncTaskExecutor.execute(videoDownloader.vastParseTask, new String[]{vastXml});
            } catch (Exception e) {
                CartyLogger.verbose("Failed to aggregate vast xml" + e);
                ((VastConfigCallback) videoDownloader.listener).onConfigLoaded(null);
            }
        }
    }
}
