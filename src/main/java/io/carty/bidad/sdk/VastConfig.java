/*
 * The parsed VAST ad: the linear creative's media file (network URL and, once downloaded, the local
 * cache path), its duration and skip offset, the click-through, the impression, error, click and
 * playback trackers, the companions (end cards) and the verification vendors. VastParseTask
 * fills it, wrapper trackers included; contentPlayhead follows the player for the
 * [CONTENTPLAYHEAD] macro.
 */
package io.carty.bidad.sdk;

import java.io.Serializable;
import java.util.ArrayList;

public class VastConfig implements Serializable {
    /**
     * Current playback position in ms, set by the player while it plays.
     */
    public int contentPlayhead;
    /**
     * Download status reported with the video download event; 0 leaves the caller's default.
     */
    public int status;
    public String errorMessage;
    public int errorCode;

    public String videoUrl;
    /**
     * Local path of the downloaded media file; null until the download succeeded.
     */
    public String mediaFilePath;
    public int videoWidth;
    public int videoHeight;
    /**
     * Linear Duration in ms, 0 when absent.
     */
    public int duration;
    /**
     * Linear skipoffset as written ("hh:mm:ss" or "NN%"), null when absent.
     */
    public String skipOffset;
    public String clickThroughUrl;

    public final ArrayList<TrackingUrl> impressions = new ArrayList<>();
    public final ArrayList<TrackingUrl> errorTrackers = new ArrayList<>();
    public final ArrayList<TrackingUrl> clickTrackers = new ArrayList<>();
    public final ArrayList<TrackingTime> startTrackers = new ArrayList<>();
    public final ArrayList<TrackingFraction> progressFractions = new ArrayList<>();
    public final ArrayList<TrackingUrl> completeTrackers = new ArrayList<>();
    public final ArrayList<TrackingUrl> pauseTrackers = new ArrayList<>();
    public final ArrayList<TrackingUrl> resumeTrackers = new ArrayList<>();
    public final ArrayList<TrackingUrl> skipTrackers = new ArrayList<>();
    public final ArrayList<TrackingUrl> muteTrackers = new ArrayList<>();
    public final ArrayList<TrackingUrl> unmuteTrackers = new ArrayList<>();
    public final ArrayList<CompanionAdConfig> companionAds = new ArrayList<>();
    public final ArrayList<ViewabilityVendor> viewabilityVendors = new ArrayList<>();

    /**
     * The network MediaFile URL.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * The local path of the downloaded media file, which the player opens.
     */
    public String getMediaFileUrl() {
        return mediaFilePath;
    }

    /**
     * The asset URI for the [ASSETURI] macro; empty without a media file.
     */
    public String getMediaUri() {
        return videoUrl == null ? "" : videoUrl;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public ArrayList<TrackingUrl> getImpressions() {
        return impressions;
    }

    public ArrayList<TrackingUrl> getErrorTrackers() {
        return errorTrackers;
    }

    public ArrayList<TrackingUrl> getClickTrackers() {
        return clickTrackers;
    }

    public ArrayList<TrackingTime> getStartTrackers() {
        return startTrackers;
    }

    public ArrayList<TrackingFraction> getProgressFractions() {
        return progressFractions;
    }

    public ArrayList<TrackingUrl> getCompleteTrackers() {
        return completeTrackers;
    }

    public ArrayList<TrackingUrl> getPauseTrackers() {
        return pauseTrackers;
    }

    public ArrayList<TrackingUrl> getResumeTrackers() {
        return resumeTrackers;
    }

    public ArrayList<TrackingUrl> getSkipTrackers() {
        return skipTrackers;
    }

    public ArrayList<TrackingUrl> getMuteTrackers() {
        return muteTrackers;
    }

    public ArrayList<TrackingUrl> getUnmuteTrackers() {
        return unmuteTrackers;
    }

    public ArrayList<CompanionAdConfig> getCompanionAds() {
        return companionAds;
    }

    public ArrayList<ViewabilityVendor> getViewabilityVendors() {
        return viewabilityVendors;
    }
}
