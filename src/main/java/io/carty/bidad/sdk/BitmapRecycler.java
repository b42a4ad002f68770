/*
 * Recycles bitmaps as they leave an LruCache whose values are WeakReference wrappers: on any
 * removal or replacement the referenced Bitmap is recycled unless the reference is null or
 * cleared, the same reference is put back, or the bitmap is already recycled.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * Bitmap 回收器，用于 LruCache 缓存中自动回收移除的 Bitmap。
 * 当缓存条目被移除时，安全回收对应的 Bitmap 以释放内存。
 */
public final class BitmapRecycler extends android.util.LruCache {

    /**
     * 构造函数
     *
     * @param maxSize 最大缓存大小
     */
    public BitmapRecycler(int maxSize) {
        super(maxSize);
    }

    @Override
    public void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        // The cast sits outside the try, so a cache value that is not a WeakReference throws to
        // the cache's caller.
        WeakReference oldRef = (WeakReference) oldValue;
        try {
            Bitmap oldBitmap = oldRef != null ? (Bitmap) oldRef.get() : null;
            if (oldRef == null || oldRef.equals(newValue)) {
                return;
            }
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle(); // 安全回收
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
