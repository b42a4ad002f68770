/*
 * Takes a download result and reports the VastConfig through the downloader's callback, first
 * copying in the error code and message.
 */
package io.carty.bidad.sdk;

public final class VideoDownloadHandler {

    public final VideoDownloader downloader;
    public final VastConfig config;

    public VideoDownloadHandler(VideoDownloader downloader, VastConfig config) {
        this.downloader = downloader;
        this.config = config;
    }

    public final void onDownloadResult(boolean result, int errorCode, String errorMessage) {
        if (null != config) {
            config.errorCode = errorCode;
            config.errorMessage = errorMessage;
        }

        // isVideoCached runs only when result is true. The callback always fires exactly once with
        // config, success or failure, and a failed download only adds a log line.
        if (result && VideoDownloader.isVideoCached(config)) {
            this.downloader.listener.onConfigLoaded(config);
            return;
        }

        CartyLogger.verbose("Failed to download VAST video.");
        downloader.listener.onConfigLoaded(config);
    }
}
