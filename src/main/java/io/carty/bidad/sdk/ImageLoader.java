/*
 * Process-wide entry point for fetching ad images. Both methods record a download-start event
 * (type 260) when a tracker is given. They then pass the URL to the shared ImageCacheManager along
 * with a callback holding the start time. loadImage targets an ImageView and takes its size at run
 * time; downloadImage has no target and reports to a caller-supplied callback.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTGifImageView;

public final class ImageLoader {
    public static ImageLoader instance;

    public final ImageCacheManager imageCacheManager;

    /**
     * Creates the ImageCacheManager singleton with double-checked locking if it does not exist
     * yet, then keeps a reference to it.
     */
    public ImageLoader() {
        Context context = DeviceInfo.getInstance().getContext();
        if (ImageCacheManager.instance == null) {
            synchronized (ImageCacheManager.class) {
                if (ImageCacheManager.instance == null) {
                    ImageCacheManager.instance = new ImageCacheManager(context);
                }
            }
        }
        imageCacheManager = ImageCacheManager.instance;
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public final void loadImage(final ImageView imageView, final String url, int imageType, AdEventTracker eventTracker) {
        // An empty URL or null view returns silently: no event, no load, no callback.
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        // 开始加载图片，上报监测
        final long startDownloadMillis = System.currentTimeMillis();
        // The start time is taken even without a tracker, because the load callback always
        // receives it.
        if (eventTracker != null) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent",
                        eventTracker.adType
                                + " downloadImageStart type:"
                                + imageType
                                + eventTracker.logSuffix);
            }
            AdEvent event = eventTracker.createEvent(260);
            // Only a positive image type is set on the event; 0 or a negative value leaves it
            // unset.
            if (imageType > 0) {
                event.setImgtype(imageType);
            }
            AdEventTracker.saveEvent(event, eventTracker.adType);
        }
        // View.post queues the load on the view's UI thread, so width and height are read when it
        // runs rather than at call time; a CTGifImageView target passes true to the cache.
        imageView.post(
                () -> {
                    imageCacheManager.load(new ValueHolder(url),
                            (imageView instanceof CTGifImageView),
                            imageView.getWidth(),
                            imageView.getHeight(),
                            new ImageViewLoadCallback(
                                    eventTracker,
                                    imageType,
                                    startDownloadMillis,
                                    imageView));
                });
    }

    public final void downloadImage(
            final String url,
            int imageType,
            AdEventTracker eventTracker,
            final ImageLoadCallback callback) {
        // 校验图片地址的合理性
        if (TextUtils.isEmpty(url)) {
            // Unlike loadImage, an empty URL is reported through the callback with code 2, so
            // callback must not be null.
            callback.onLoadError(url, 2, "url is empty");
            return;
        }

        // 开始加载图片，上报监测
        long startDownloadMillis = System.currentTimeMillis();
        if (eventTracker != null) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent",
                        eventTracker.adType
                                + " downloadImageStart type:"
                                + imageType
                                + eventTracker.logSuffix);
            }
            AdEvent event = eventTracker.createEvent(260);
            if (imageType > 0) {
                event.setImgtype(imageType);
            }
            AdEventTracker.saveEvent(event, eventTracker.adType);
        }
        // No target view, so false and a 0 by 0 size are passed to the cache.
        imageCacheManager.load(new ValueHolder(url),
                false, 0, 0,
                new ChainedImageCallback(
                        eventTracker,
                        imageType,
                        startDownloadMillis,
                        callback));
    }
}
