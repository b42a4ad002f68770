/*
 * LRU cache that weighs each Bitmap entry by getAllocationByteCount(), so its size is counted in
 * bytes; a null value weighs zero.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        return bitmap != null ? bitmap.getAllocationByteCount() : 0;
    }
}
