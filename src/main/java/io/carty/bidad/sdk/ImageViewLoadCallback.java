/*
 * Reports the outcome of one image download to the ad's event tracker and puts the result into the
 * target view on the main thread. Raw bytes are used only for a CTGifImageView, while a decoded
 * bitmap goes into any image view; load errors are only reported.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTGifImageView;

public final class ImageViewLoadCallback
        implements ImageLoadCallback {
    public final AdEventTracker tracker;
    public final int adType;
    public final long startTime;
    public final ImageView imageView;

    public ImageViewLoadCallback(AdEventTracker eventTracker, int adType, long startTime, ImageView iv) {
        this.tracker = eventTracker;
        this.adType = adType;
        this.startTime = startTime;
        this.imageView = iv;
    }

    @Override
    public final void onBytesLoaded(String image, byte[] bytes, boolean fromCache) {
        if (this.tracker != null) {
            // Code 2001 marks a cache hit and 1 a network load, with a null message on success.
            this.tracker.reportDownloadImageEnd(fromCache ? 2001 : 1, null, this.adType, this.startTime);
        }
        // The view update is posted to the main thread because views must only be touched there.
        ThreadManager.getInstance().runOnMainThread(() -> {
            if (this.imageView instanceof CTGifImageView && bytes != null) {
                ((CTGifImageView)this.imageView).setGifData(bytes);
            }
        });
    }

    @Override
    public final void onBitmapLoaded(String image, Bitmap bitmap, boolean fromCache) {
        if (this.tracker != null) {
            this.tracker.reportDownloadImageEnd(fromCache ? 2001 : 1, null, this.adType, this.startTime);
        }
        ThreadManager.getInstance().runOnMainThread(() -> {
            if (!(this.imageView != null && bitmap != null)) {
                return;
            }
            this.imageView.setImageBitmap(bitmap);
        });
    }

    @Override
    public final void onLoadError(String image, int errorCode, String errorMsg) {
        if (this.tracker != null) {
            // The loader's own error code and message are passed through unchanged.
            this.tracker.reportDownloadImageEnd(errorCode, errorMsg, this.adType, this.startTime);
        }
    }
}
