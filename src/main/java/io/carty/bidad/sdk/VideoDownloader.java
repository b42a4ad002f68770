/*
 * Drives one VAST load: VastParseTask parses the XML (following wrappers), then the media file
 * is downloaded into the SDK's disk cache (DownloadTask + CacheWriteTask) on a pool thread, and
 * VideoDownloadHandler hands the config to the listener on the main thread.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class VideoDownloader {
    public final boolean downloadEnabled;
    public final Context context;
    public VastParseTask vastParseTask;
    public ConfigCallback listener;
    public int connectTimeout = 30 * 1000;
    public int readTimeout = 30 * 1000;
    public String placementId;

    public VideoDownloader(boolean downloadVideo, Context context) {
        this.downloadEnabled = downloadVideo;
        this.context = context;
    }

    /**
     * True when the config's media file is in the disk cache; its local path is then stored on
     * the config.
     */
    public static boolean isVideoCached(VastConfig config) {
        if (config == null || TextUtils.isEmpty(config.getVideoUrl())) {
            return false;
        }
        DiskCacheManager cacheManager = DiskCacheManager.getInstance(DeviceInfo.getInstance().getContext());
        File file = new File(new File(cacheManager.cacheDir, "carty_internal_resource"),
                CacheKeyUtil.toKey(config.getVideoUrl()) + ".0");
        if (!file.exists()) {
            return false;
        }
        config.mediaFilePath = file.getAbsolutePath();
        return true;
    }

    /**
     * Called on the main thread with the parsed config, or null when the XML could not be read.
     */
    public void onConfigParsed(final VastConfig config) {
        if (config == null || TextUtils.isEmpty(config.getVideoUrl()) || !downloadEnabled) {
            listener.onConfigLoaded(config);
            return;
        }
        ThreadManager.getInstance().cachedPool.execute(() -> {
            if (!isVideoCached(config)) {
                new DownloadTask(new CacheWriteTask(new ValueHolder(config.getVideoUrl()))).run();
            }
            boolean ok = isVideoCached(config);
            CartyLogger.verbose("VAST media file " + config.getVideoUrl() + " cached:" + ok);
            ThreadManager.getInstance().runOnMainThread(() -> new VideoDownloadHandler(this, config)
                    .onDownloadResult(ok, ok ? 0 : 2, ok ? null : "media file download failed"));
        });
    }
}
