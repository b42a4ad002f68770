/*
 * On a loaded bitmap, shows it in the activity's background view and puts a blurred copy on the
 * blurred view. Load errors are ignored, leaving both views as they were.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.graphics.Bitmap;

import io.carty.bidad.sdk.BitmapUtils;
import io.carty.bidad.sdk.ImageLoadCallback;

public final class ImageLoadListener implements ImageLoadCallback {
    public final CTFullScreenAdActivity activity;

    public ImageLoadListener(CTFullScreenAdActivity fullScreenAdActivity) {
        this.activity = fullScreenAdActivity;
    }

    @Override
    public final void onBitmapLoaded(String url, Bitmap bitmap, boolean cached) {
        if (activity.backgroundView != null) {
            activity.backgroundView.setImageBitmap(bitmap);
        }

        // The blurred result is stored on the activity even when blurredView is missing, and a
        // null result is stored too.
        activity.blurredBitmap = BitmapUtils.blurBitmap(activity, bitmap);
        if (activity.blurredBitmap != null && activity.blurredView != null) {
            activity.blurredView.setImageBitmap(activity.blurredBitmap);
        }
    }

    @Override
    public final void onLoadError(String url, int code, String reason) {

    }
}
