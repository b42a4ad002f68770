/*
 * Receives the outcome of a VAST media download and hands the ad data to the downloader's marker.
 * A ready video and a failed download both reach onAdLoaded, and the failure case only adds a log
 * line.
 */
package io.carty.bidad.sdk;

public final class VastDownloadCallback {
    public final AdData adData;
    public final VastDownloader downloader;
    public VastDownloadCallback(VastDownloader vastDownloader, AdData adData) {
        this.downloader = vastDownloader;
        this.adData = adData;
    }

    public final void onDownloadResult(boolean success) {
        if (success && VastDownloader.isVideoReady(adData)) {
            downloader.marker.onAdLoaded(adData);
        } else {
            CartyLogger.verbose("Failed to download VAST video.");
            downloader.marker.onAdLoaded(adData);
        }
    }
}
