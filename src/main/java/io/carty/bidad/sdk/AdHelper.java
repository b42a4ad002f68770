/*
 * Turns a parsed native ad payload (CTAdmNativeInfo) into a NativeAdInfo, copies its click and
 * impression trackers onto a bid's Ext lists, gathers click URLs, and starts VAST aggregation.
 * convertNativeAssets also rewrites the payload's top-level link from asset links, so
 * fillBidExtension and collectClickUrls see those overrides only when they are called after it.
 * loadVastAsync moves to the main thread and runs loadVastSync. loadVastSync wires a
 * VastDownloader to a VastAggregator and runs the aggregator on AsyncTaskExecutor with the VAST
 * XML as its only argument.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;

import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AdHelper {
    /**
     * Always passes preCache as true. The listener reaches loadVastSync as an SdkMarker and is
     * cast back to BidLoadListener only on failure.
     */
    public static void loadVastAsync(final String vastXml, final BidLoadListener listener, final String adTag, final Context context) {
        ThreadManager.getInstance().runOnMainThread(() -> loadVastSync(true, vastXml, listener, adTag, context));
    }

    /**
     * Walks every asset and copies one field per recognised id: for example, id 100 gives title,
     * 203 imageUrl, 201 iconUrl and 300 videoVast. An asset with an unknown id sets no field but
     * can still update the link. A later asset with the same id overwrites the earlier value.
     * Returns null only for a null payload; fields with no matching asset keep their defaults.
     */
    public static NativeAdInfo convertNativeAssets(CTAdmNativeInfo nativeInfo) {
        if (nativeInfo == null) {
            return null;
        }
        NativeAdInfo adInfo = new NativeAdInfo();
        for (CTAdmNativeInfo.Asset asset : nativeInfo.getAssets()) {
            if (100 == asset.getId()) {
                // A missing title, image, data or video part skips the rest of the loop body, so
                // that asset's link is ignored as well.
                if (asset.getTitle() == null) continue;
                adInfo.title = asset.getTitle().getText();
            } else if (203 == asset.getId()) {
                if (asset.getImg() == null) continue;
                adInfo.imageUrl = asset.getImg().getUrl();
            } else if (402 == asset.getId()) {
                if (asset.getData() == null) continue;
                adInfo.subTitle = asset.getData().getValue();
            } else if (412 == asset.getId()) {
                if (asset.getData() == null) continue;
                adInfo.callToAction = asset.getData().getValue();
            } else if (300 == asset.getId()) {
                if (asset.getVideo() == null) continue;
                adInfo.videoVast = asset.getVideo().getVastXml();
            } else if (403 == asset.getId()) {
                if (asset.getData() == null) continue;
                adInfo.rating = asset.getData().getValue();
            } else if (404 == asset.getId()) {
                if (asset.getData() == null) continue;
                adInfo.likes = asset.getData().getValue();
            } else if (401 == asset.getId()) {
                if (asset.getData() == null) continue;
                adInfo.sponsored = asset.getData().getValue();
            } else if (201 == asset.getId()) {
                if (asset.getImg() == null) continue;
                adInfo.iconUrl = asset.getImg().getUrl();
            } else if (202 == asset.getId()) {
                if (asset.getData() == null) continue;
                adInfo.logoUrl = asset.getData().getValue();
            }
            // An asset link with a URL or fallback replaces url, fallback and clicktrackers on the
            // payload-level link, creating that link if absent. With several such assets the last
            // one wins, and its empty values overwrite non-empty ones.
            if (asset.getLink() != null && (
                    !TextUtils.isEmpty(asset.getLink().getUrl()) || !TextUtils.isEmpty(asset.getLink().getFallback())
            )) {
                // 如果 native 下面有 link,则覆盖
                CTAdmNativeInfo.Link link = nativeInfo.getLink();
                if (link == null) {
                    link = new CTAdmNativeInfo.Link();
                    nativeInfo.setLink(link);
                }
                link.setClicktrackers(asset.getLink().getClicktrackers());
                link.setFallback(asset.getLink().getFallback());
                link.setUrl(asset.getLink().getUrl());
            }
        }
        return adInfo;
    }

    /**
     * Appends trackers to bid.extra, creating the Ext when absent. Link clicktrackers go to the
     * click list. Event trackers whose event is 1 and the plain imptrackers both go to the
     * impression list. Empty strings are skipped but duplicates are not, so a URL present in both
     * sources is added twice, and repeated calls keep accumulating entries.
     */
    public static void fillBidExtension(CTPayloadInfo.SeatBid.Bid bid, CTAdmNativeInfo nativeInfo) {
        if (bid == null || nativeInfo == null) {
            return;
        }
        if (bid.extra == null) {
            bid.extra = new CTPayloadInfo.SeatBid.Bid.Ext();
        }
        if (nativeInfo.getLink() != null) {
            ArrayList<String> clickUrlList = nativeInfo.getLink().getClicktrackers();
            if (clickUrlList != null) {
                for (String url : clickUrlList) {
                    if (!TextUtils.isEmpty(url)) {
                        bid.extra.getClkurl().add(url);
                    }
                }
            }
        }
        List<CTAdmNativeInfo.EventTracker> eventTracker = nativeInfo.getEventtrackers();
        if (eventTracker != null) {
            for (CTAdmNativeInfo.EventTracker item : eventTracker) {
                if (item.getEvent() == 1 && !TextUtils.isEmpty(item.getUrl())) {
                    bid.extra.getImpurl().add(item.getUrl());
                }
            }
        }
        if (nativeInfo.getImptrackers() != null) {
            List<String> imptrackers = nativeInfo.getImptrackers();
            if (imptrackers != null) {
                for (String url : imptrackers) {
                    if (!TextUtils.isEmpty(url)) {
                        bid.extra.getImpurl().add(url);
                    }
                }
            }
        }
    }

    /**
     * Appends, in order, the link URL, the link fallback and the click URL of adInfo's AdData,
     * skipping null or empty ones. Existing entries are kept. clickUrls must be non-null whenever
     * any of these values is present.
     */
    public static void collectClickUrls(CTAdmNativeInfo nativeInfo, NativeAdInfo adInfo, ArrayList<String> clickUrls) {
        if (nativeInfo != null) {
            CTAdmNativeInfo.Link link = nativeInfo.getLink();
            if (link != null) {
                if (!TextUtils.isEmpty(link.getUrl())) {
                    clickUrls.add(link.getUrl());
                }
                if (!TextUtils.isEmpty(link.getFallback())) {
                    clickUrls.add(link.getFallback());
                }
            }
        }
        if (adInfo != null && adInfo.adInfo != null && !TextUtils.isEmpty(adInfo.adInfo.getClickUrl())) {
            clickUrls.add(adInfo.adInfo.getClickUrl());
        }
    }

    /**
     * Uses AppEnvironment's context for the downloader but the passed context's application
     * context for the aggregator. It checks both contexts and the listener before anything starts.
     * Listener, timeouts and adTag are set on the downloader before the aggregator is executed.
     */
    public static void loadVastSync(boolean preCache, String vastXml, SdkMarker vastManagerListener, String adTag, Context context) {
        Context appContext = AppEnvironment.getInstance().getContext();
        Preconditions.checkNotNull(appContext, "context cannot be null", "");
        VastDownloader v2vastDownloader = new VastDownloader(preCache, appContext);
        Preconditions.checkNotNull(vastManagerListener, "vastManagerListener cannot be null", "");
        Preconditions.checkNotNull(context, "context cannot be null", "");
        if (v2vastDownloader.aggregator == null) {
            v2vastDownloader.listener = vastManagerListener;
            v2vastDownloader.aggregator = new VastAggregator(v2vastDownloader, v2vastDownloader.connectTimeout, v2vastDownloader.readTimeout, context.getApplicationContext());
            v2vastDownloader.adTag = adTag;
            try {
                AsyncTaskExecutor.execute(v2vastDownloader.aggregator, new String[]{vastXml});
            } catch (Exception e) {
                CartyLogger.verbose("Failed to aggregate vast xml" + e);
                ((BidLoadListener) ((SdkMarker) v2vastDownloader.listener)).onAdLoaded(null);
            }
        }
    }

}
