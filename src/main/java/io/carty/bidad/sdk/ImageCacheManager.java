/*
 * The image engine behind ImageLoader. load queues the callback under the URL; the first request
 * for a URL looks in the memory cache, then in the disk cache that CacheWriteTask writes
 * (carty_internal_resource, read through DiskCacheManager), and otherwise runs a DownloadTask on
 * the task pool. Every outcome goes through sendResult to ImageLoadHandler on the main looper,
 * which hands it to all callbacks waiting for that URL.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ImageCacheManager {
    public static volatile ImageCacheManager instance;

    public final Context context;
    public final HashMap<String, List<ImageLoadCallback>> pendingCallbacks = new HashMap<>();
    /**
     * Memory cache weighed in bytes, an eighth of the heap.
     */
    public final BitmapLruCache memoryCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
    public final Handler handler;

    public ImageCacheManager(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new ImageLoadHandler(this, this.context.getMainLooper());
    }

    public final void load(final ValueHolder url, final boolean wantBytes, final int width, final int height, ImageLoadCallback callback) {
        final String key = url.value;
        synchronized (pendingCallbacks) {
            List<ImageLoadCallback> callbacks = pendingCallbacks.get(key);
            if (callbacks != null) {
                // A load of this URL is running; its result reaches this callback too.
                callbacks.add(callback);
                return;
            }
            callbacks = new ArrayList<>();
            callbacks.add(callback);
            pendingCallbacks.put(key, callbacks);
        }
        if (!wantBytes && getCachedBitmap(key) != null) {
            sendResult(1, key, null, 0, true);
            return;
        }
        ThreadManager.getInstance().taskPool.execute(() -> {
            if (hasBytes(url)) {
                if (wantBytes) {
                    sendBytes(key, readBytes(url), true);
                } else {
                    Bitmap bitmap = decodeBitmap(url, width, height);
                    if (bitmap != null) {
                        cacheBitmap(key, bitmap);
                    }
                    sendResult(1, key, null, 0, true);
                }
                return;
            }
            CacheWriteTask task = new CacheWriteTask(url);
            task.target = new SlotConfig(this, wantBytes, width, height);
            new DownloadTask(task).run();
        });
    }

    public final Bitmap getCachedBitmap(String key) {
        if (key == null) {
            return null;
        }
        return (Bitmap) memoryCache.get(key);
    }

    public final void cacheBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public final boolean hasBytes(ValueHolder url) {
        InputStream in = openDiskEntry(url);
        if (in == null) {
            return false;
        }
        closeQuietly(in);
        return true;
    }

    public final byte[] readBytes(ValueHolder url) {
        InputStream in = openDiskEntry(url);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Decodes the cached file, sampled down by powers of two while it stays at least width by
     * height; a size of 0 decodes it whole.
     */
    public final Bitmap decodeBitmap(ValueHolder url, int width, int height) {
        byte[] bytes = readBytes(url);
        if (bytes == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    /**
     * what: 1 bitmap ready in the memory cache, 2 error (arg1 the code, msg the text).
     */
    public final void sendResult(int what, String key, String msg, int arg1, boolean alreadyCached) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        Bundle bundle = new Bundle();
        bundle.putString("image_key", key);
        bundle.putBoolean("image_already_cached", alreadyCached);
        bundle.putString("image_message", msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /** what 3: the image's bytes, for a target that wants bytes rather than a bitmap. */
    public final void sendBytes(String key, byte[] bytes, boolean alreadyCached) {
        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = bytes;
        Bundle bundle = new Bundle();
        bundle.putString("image_key", key);
        bundle.putBoolean("image_already_cached", alreadyCached);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private InputStream openDiskEntry(ValueHolder url) {
        String cacheKey = CacheKeyUtil.toKey(url.value);
        if (cacheKey == null) {
            return null;
        }
        return DiskCacheManager.getInstance(context).openCachedFile(cacheKey);
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (Exception ignored) {
        }
    }
}
