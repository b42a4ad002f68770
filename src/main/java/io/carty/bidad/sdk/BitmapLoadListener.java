/*
 * Image callback that shows a loaded bitmap in the target's image view and stores a blurred copy,
 * showing it in the blur view when both exist; load failures are ignored.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapLoadListener implements ImageLoadCallback {
    public final Context context;
    public final ImageTarget holder;

    public BitmapLoadListener(ImageTarget holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onBitmapLoadFailed(String url, int responseCode, String error) {
    }

    @Override
    public final void onBitmapLoaded(String url, Bitmap bitmap, boolean isGif) {
        // Any error is printed and swallowed, so a partial update can remain, e.g. the sharp image
        // set but no blur.
        try {
            this.holder.imageView.setImageBitmap(bitmap);
            this.holder.blurredBitmap = BitmapUtils.blurBitmap(this.context, bitmap);
            if (this.holder.blurredBitmap != null && this.holder.blurView != null) {
                this.holder.blurView.setImageBitmap(this.holder.blurredBitmap);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
