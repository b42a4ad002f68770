/*
 * Maps VAST player events to tracker URL lists held by VastConfig and sends each URL through
 * AdTrackingSender.sendVideoProgressNotification. That call fills the macros using the config's
 * current playhead and media URI. Progress is reported as an index, where 0 means start, 100 means
 * complete, and 25, 50 and 75 select quarter fractions. Every method is static and returns early
 * for a null config, so the lazily built singleton keeps no state.
 */
package io.carty.bidad.sdk;

import android.util.Log;

import java.util.ArrayList;

public final class VastTrackingSender {

    private static final String LOG_TAG = "VastTrackingUtils";

    public static volatile VastTrackingSender instance;

    /**
     * Double-checked locking on a volatile field creates at most one instance, even when several
     * threads call this at once.
     */
    public static VastTrackingSender getInstance() {
        if (instance == null) {
            synchronized (VastTrackingSender.class) {
                if (instance == null) {
                    instance = new VastTrackingSender();
                }
            }
        }
        return instance;
    }

    /**
     * index 0 sends the start trackers and index 100 sends the complete trackers. Indices 25, 50
     * and 75 send the progress fractions 0.25, 0.5 and 0.75. Any other index sends nothing.
     */
    public static void sendProgressNotification(int index, VastConfig vastConfig) {
        if (CartyLogger.isLogEnabled()) {
            Log.i(LOG_TAG, "sendProgressNotification = " + index);
        }
        if (vastConfig == null) {
            return;
        }
        if (index == 0) {
            ArrayList<TrackingTime> startTrackers = vastConfig.getStartTrackers();
            if (startTrackers.size() > 0) {
                for (int i = 0; i < startTrackers.size(); i++) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.i(LOG_TAG, "sendProgressNotification start i = " + i + " url = " + startTrackers.get(i).getUrl());
                    }
                    AdTrackingSender.sendVideoProgressNotification(startTrackers.get(i).getUrl(),
                            vastConfig.contentPlayhead, vastConfig.getMediaUri());
                }
            }
        } else if (index == 100) {
            ArrayList<TrackingUrl> completeTrackers = vastConfig.getCompleteTrackers();
            for (int i = 0; i < completeTrackers.size(); i++) {
                if (CartyLogger.isLogEnabled()) {
                    Log.i(LOG_TAG, "sendProgressNotification complete i = " + i + " url = " + completeTrackers.get(i).getUrl());
                }
                AdTrackingSender.sendVideoProgressNotification(completeTrackers.get(i).getUrl(),
                        vastConfig.contentPlayhead, vastConfig.getMediaUri());
            }
        } else {
            ArrayList<TrackingFraction> progressTrackers = vastConfig.getProgressFractions();
            if (progressTrackers.size() > 0) {
                // The guards check only how many fractions there are, not their values. With a
                // single 0.5 entry, index 50 sends nothing, because the list size must be above 1.
                // Index 25 would scan that same list and find no 0.25 entry.
                if (index == 25 && progressTrackers.size() > 0) {
                    sendProgressMilestone(0.25f, progressTrackers, vastConfig);
                } else if (index == 50 && progressTrackers.size() > 1) {
                    sendProgressMilestone(0.5f, progressTrackers, vastConfig);
                } else if (index == 75 && progressTrackers.size() > 2) {
                    sendProgressMilestone(0.75f, progressTrackers, vastConfig);
                }
            }
        }
    }

    /**
     * Sends all resume URLs in list order. Skipping empty URLs is left to
     * sendVideoProgressNotification.
     */
    public static void sendResumeNotification(VastConfig vastConfig) {
        if (vastConfig == null) {
            return;
        }
        ArrayList<TrackingUrl> resumeTrackers = vastConfig.getResumeTrackers();
        for (int i = 0; i < resumeTrackers.size(); i++) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(LOG_TAG, "sendResumeNotification resume i = " + i + " url = " + resumeTrackers.get(i).getUrl());
            }
            AdTrackingSender.sendVideoProgressNotification(resumeTrackers.get(i).getUrl(),
                    vastConfig.contentPlayhead, vastConfig.getMediaUri());
        }
    }

    public static void sendPauseNotification(VastConfig vastConfig) {
        if (vastConfig == null) {
            return;
        }
        ArrayList<TrackingUrl> pauseTrackers = vastConfig.getPauseTrackers();
        for (int i = 0; i < pauseTrackers.size(); i++) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(LOG_TAG, "sendPauseNotification pause i = " + i + " url = " + pauseTrackers.get(i).getUrl());
            }
            AdTrackingSender.sendVideoProgressNotification(pauseTrackers.get(i).getUrl(),
                    vastConfig.contentPlayhead, vastConfig.getMediaUri());
        }
    }

    public static void sendSkipNotification(VastConfig vastConfig) {
        if (vastConfig == null) {
            return;
        }
        ArrayList<TrackingUrl> skipTrackers = vastConfig.getSkipTrackers();
        for (int i = 0; i < skipTrackers.size(); i++) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(LOG_TAG, "sendSkipNotification skip i = " + i + " url = " + skipTrackers.get(i).getUrl());
            }
            AdTrackingSender.sendVideoProgressNotification(skipTrackers.get(i).getUrl(),
                    vastConfig.contentPlayhead, vastConfig.getMediaUri());
        }
    }

    public static void sendCompanionClickNotification(VastConfig vastConfig) {
        if (vastConfig == null) {
            return;
        }
        // Null companions are skipped. Every companion's click URLs are sent, not just those of
        // one displayed companion.
        for (CompanionAdConfig companion : vastConfig.getCompanionAds()) {
            if (companion == null) {
                continue;
            }
            ArrayList<TrackingUrl> companionClicks = companion.getClickUrls();
            for (int i = 0; i < companionClicks.size(); i++) {
                if (CartyLogger.isLogEnabled()) {
                    Log.i(LOG_TAG, "sendCompanionClickNotification companionClick i = " + i + " url = " + companionClicks.get(i).getUrl());
                }
                AdTrackingSender.sendVideoProgressNotification(companionClicks.get(i).getUrl(),
                        vastConfig.contentPlayhead, vastConfig.getMediaUri());
            }
        }
    }

    public static void sendCompanionImpNotification(VastConfig vastConfig) {
        if (vastConfig == null) {
            return;
        }
        for (CompanionAdConfig companion : vastConfig.getCompanionAds()) {
            if (companion == null) {
                continue;
            }
            ArrayList<TrackingUrl> companionImp = companion.getImpUrls();
            for (int i = 0; i < companionImp.size(); i++) {
                if (CartyLogger.isLogEnabled()) {
                    Log.i(LOG_TAG, "sendCompanionImpNotification companionImp i = " + i + " url = " + companionImp.get(i).getUrl());
                }
                AdTrackingSender.sendVideoProgressNotification(companionImp.get(i).getUrl(),
                        vastConfig.contentPlayhead, vastConfig.getMediaUri());
            }
        }
    }

    /**
     * Sends every entry whose fraction equals progress exactly, with null entries skipped. 0.25f,
     * 0.5f and 0.75f are exact in binary, but a stored 0.3f would never match any of them. Several
     * entries with the same fraction are all sent.
     */
    public static void sendProgressMilestone(float progress,
                                             ArrayList<TrackingFraction> progressTrackers, VastConfig vastConfig) {
        for (int i = 0; i < progressTrackers.size(); i++) {
            if (progressTrackers.get(i) == null) {
                continue;
            }
            if (progressTrackers.get(i).getTrackingFraction() == progress) {
                if (CartyLogger.isLogEnabled()) {
                    Log.i(LOG_TAG, "sendProgressNotification " + progressTrackers.get(i).getTrackingFraction() + " = " + progressTrackers.get(i).getUrl());
                }
                AdTrackingSender.sendVideoProgressNotification(progressTrackers.get(i).getUrl(),
                        vastConfig.contentPlayhead, vastConfig.getMediaUri());
            }
        }
    }
}
