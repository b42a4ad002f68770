/*
 * Shows a loaded bitmap in the holder's image view and a blurred copy in its secondary view,
 * ignoring results once the holder is cancelled.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.graphics.Bitmap;

public final class NativeImageCallback implements ImageLoadCallback {
    public final InterstitialSplashFactory holder;
    public final Context context;

    public NativeImageCallback(InterstitialSplashFactory holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onBitmapLoaded(String url, Bitmap bitmap, boolean fromCache) {
        // Cancelled holders and null bitmaps are dropped; any exception from setting or blurring
        // is caught and printed.
        if (this.holder.cancelled.get() || bitmap == null) return;

        try {
            holder.imageView.setImageBitmap(bitmap);
            holder.bitmap = BitmapUtils.blurBitmap(context, bitmap);
            if (holder.bitmap != null && holder.secondaryImageView != null) {
                holder.secondaryImageView.setImageBitmap(holder.bitmap);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public final void onLoadError(String url, int errorCode, String message) {}
}
