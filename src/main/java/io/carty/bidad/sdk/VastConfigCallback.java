/*
 * Handles the VAST config loaded for the loader's current request. It cancels the pending timeout,
 * stores the config, reports the video download result and copies VAST impression and click
 * trackers into the bid's ext lists. It always finishes by calling dispatchLoad, whether the
 * config is usable or not.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;

public final class VastConfigCallback implements ConfigCallback {
    public final AbstractAdLoader loader;
    public final long startTime;
    /**
     * The failure branch reports the download end only when this flag is true; the success branch
     * does not check it.
     */
    public boolean reported;

    public VastConfigCallback(AbstractAdLoader loader, long startTime) {
        this.loader = loader;
        this.startTime = startTime;
    }

    public final void onConfigLoaded(VastConfig vastConfig) {
        // 移除超时任务
        synchronized (loader) {
            Runnable prev = (Runnable) loader.timeoutTasks.get(loader.requestId);
            if (prev != null) {
                ThreadManager.getInstance().handler.removeCallbacks(prev);
            }
            // The entry is removed even when no task was found, so no entry for this requestId is
            // left in the map.
            loader.timeoutTasks.remove(loader.requestId);
        }

        loader.vastConfig = vastConfig;
        // 视频 URL 为空视为失败
        if (vastConfig == null || TextUtils.isEmpty(vastConfig.getVideoUrl())) {
            AdTrackingSender.sendErrorNotification("401", vastConfig);

            int vastStatus = 2;
            String vastError = "vastVideoConfig is null";
            if (vastConfig != null) {
                // A status of zero or less falls back to 2 here and to 1 on success; for example,
                // status 0 reports 2 when the video URL is empty.
                vastStatus = vastConfig.status > 0 ? vastConfig.status : 2;
                if (!TextUtils.isEmpty(vastConfig.errorMessage)) {
                    vastError = vastConfig.errorMessage;
                }
            }
            if (loader.eventTracker != null && reported) {
                loader.eventTracker.reportDownloadVideoEnd(vastStatus, vastError, startTime);
            }
        } else {
            if (loader.eventTracker != null) {
                loader.eventTracker.reportDownloadVideoEnd(
                        vastConfig.status > 0 ? vastConfig.status : 1,
                        null,
                        startTime);
            }
        }
        // 补齐 impression/click URL
        if (vastConfig != null) {
            if (loader.bid != null) {
                CTPayloadInfo.SeatBid.Bid bid = loader.bid;
                // Creating the ext before the loops means getExt is never null when URLs are
                // added; empty tracking URLs are skipped.
                if (bid.getExt() == null) {
                    bid.setExt(new CTPayloadInfo.SeatBid.Bid.Ext());
                }
                for (TrackingUrl trackingUrl : vastConfig.getImpressions()) {
                    if (!TextUtils.isEmpty(trackingUrl.getUrl())) {
                        bid.getExt().getImpurl().add(trackingUrl.getUrl());
                    }
                }
                for (TrackingUrl trackingUrl : vastConfig.getClickTrackers()) {
                    if (!TextUtils.isEmpty(trackingUrl.getUrl())) {
                        bid.getExt().getClkurl().add(trackingUrl.getUrl());
                    }
                }
            }
            // This is set for any non-null config, including one whose video URL was empty.
            loader.isCreativeReady = true;
            if (loader.resource != null) {
                loader.resource.adData = vastConfig;
            }
        }
        loader.dispatchLoad();
    }
}
