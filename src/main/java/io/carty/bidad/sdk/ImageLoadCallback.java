/*
 * Image load callback; onBytesLoaded is an optional no-op, so implementers need only the bitmap
 * and error methods.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onBitmapLoaded(String url, Bitmap bitmap, boolean obtainSize);
    void onLoadError(String url, int errorCode, String errorMessage);

    default void onBytesLoaded(String url, byte[] bytes, boolean obtainSize) {
    }
}
