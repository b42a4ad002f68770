/*
 * Stores a downloaded resource in a disk cache under a key derived from the request value, then
 * hands the result to a target slot. writeToCache finds the cache manager and key.
 * writeToDiskCache opens a DiskCache on first use and keeps it in the manager at index 1 for other
 * tasks. It skips keys that already have an entry and otherwise copies the stream through an
 * editor. loadBitmap sends the slot raw bytes or a decoded bitmap, and notifyFailure reports
 * errors. Both do nothing until target is set.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public final class CacheWriteTask extends DownloadTarget {
    public final ValueHolder request;
    /**
     * While this is null, loadBitmap and notifyFailure return without effect.
     */
    public SlotConfig target;

    public CacheWriteTask(ValueHolder request) {
        super(request.value);
        this.request = request;
    }

    @Override
    public boolean writeToCache(InputStream inputStream) {
        DiskCacheManager cacheManager = DiskCacheManager.getInstance(DeviceInfo.getInstance().getContext());
        String cacheKey = CacheKeyUtil.toKey(request.value);
        // A null key or stream returns false before the disk is touched.
        if (cacheKey == null || inputStream == null) {
            return false;
        }
        File outputDir = new File(cacheManager.cacheDir, "carty_internal_resource");
        return writeToDiskCache(cacheManager, inputStream, outputDir, cacheKey);
    }

    private static void closeDiskCacheEditor(DiskLruCache.Editor editor) {
        if (editor == null) return;
        try {
            // Completes the edit with false, the same call used when the editor reports an error,
            // so a failed copy is not committed as a success.
            editor.abort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean writeToDiskCache(DiskCacheManager cacheManager, InputStream in, File outputDir, String cacheKey) {
        String outPath = outputDir.getAbsolutePath();
        if (TextUtils.isEmpty(outPath)) return false;

        File outFile = new File(outPath);
        if (!outFile.exists()) {
            outFile.mkdirs();
        }

        // The manager keeps the cache at index 1 for all tasks, so only the first write opens it.
        DiskLruCache cache = cacheManager.openDiskCache(outFile);

        if (cache == null) return false;

        DiskLruCache.Editor editor = null;
        OutputStream out = null;

        try {
            // An existing entry counts as success, so the input stream is never read.
            if (tryWriteCache(cache, cacheKey)) {
                return true;
            }

            editor = cache.edit(cacheKey);
            // A null editor skips the copy, and the method still returns true.
            if (editor != null) {
                out = editor.newOutputStream(0);
                // Copies in 2 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[2 * 1024];
                int len;

                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                // When the editor has flagged an error, the edit is completed with false and the
                // key's entry is removed. Otherwise it is committed with true.
                out.close();
                editor.commit();
            }
            return true;

        } catch (Exception e) {
            // Any exception during lookup, edit or copy completes the editor with false and
            // reports failure.
            closeDiskCacheEditor(editor);
            return false;
        } finally {
            // The finally block also closes the output stream, so it is released when the copy
            // throws before the explicit close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Returns true when an entry for the key already exists
    private static boolean tryWriteCache(DiskLruCache cache, String cacheKey) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(cacheKey);
        if (snapshot != null) {
            // Only existence matters here, so the snapshot's first stream is closed at once to
            // release it.
            snapshot.close();
            return true;
        }
        return false;
    }

    @Override
    public void loadBitmap() {
        if (target != null) {
            // When the target wants bytes and the slot has them, the bytes go to the slot's
            // handler as message what 3. The bundle carries the key and an already-cached flag of
            // false, and no bitmap is decoded.
            if (target.enabled && target.slot.hasBytes(request)) {
                target.slot.sendBytes(request.value, target.slot.readBytes(request), false);
                return;
            }
            // Otherwise the bitmap is decoded at the target's size and cached under the request
            // value if not null. Result code 1 is sent even when decoding returns null.
            Bitmap bitmap = target.slot.decodeBitmap(request, target.width, target.height);
            if (bitmap != null) {
                target.slot.cacheBitmap(request.value, bitmap);
            }
            target.slot.sendResult(1, request.value, null, 0, false);
        }
    }

    @Override
    public void notifyFailure(int attempts, String errorMessage) {
        if (target != null) {
            // A failure is sent as result code 2 with the error message and the attempt count.
            target.slot.sendResult(2, request.value, errorMessage, attempts, false);
        }
    }

}
