/*
 * Streams a download into a shared DiskLruCache under a key derived from its URL, returning
 * whether the entry was stored. The static cache must be assigned before use; until then every put
 * returns false. On any failure the partial entry is aborted, so no half-written file stays in the
 * cache.
 */
package io.carty.bidad.sdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public abstract class DiskCacheWriter {
    /**
     * Shared by all callers; it is read once per put into a local.
     */
    public static DiskLruCache diskLruCache;

    public DiskCacheWriter() {
    }

    public static boolean putToDiskCache(String url, BufferedInputStream inputStream) {
        DiskLruCache cacheRef = diskLruCache;
        if (cacheRef == null) {
            return false;
        }
        DiskLruCache.Editor editor = null;
        OutputStream outputStream = null;
        try {
            // The key comes from CacheKeyUtil, so a URL always maps to the same entry.
            editor = cacheRef.edit(CacheKeyUtil.toKey(url));
            // The library returns null when another edit of the same entry is still open, so this
            // write is skipped.
            if (editor == null) {
                return false;
            }
            // Index 0 is the entry's only value slot used here.
            outputStream = new BufferedOutputStream(editor.newOutputStream(0));
            // 16 KB chunks: a 40 000 byte stream is copied in three reads of 16384, 16384 and 7232
            // bytes before read returns -1.
            byte[] buffer = new byte[16384];

            int bufferRead;
            while (true) {
                bufferRead = inputStream.read(buffer);
                if (bufferRead == -1) {
                    break;
                }

                outputStream.write(buffer, 0, bufferRead);
            }

            // The stream must be flushed and closed before commit, or the buffered tail would be
            // missing from the committed file.
            outputStream.flush();
            outputStream.close();
            // commit completes a failed write as failed and removes its entry; flush evicts the
            // least recently used entries until the cache fits its limit.
            editor.commit();
            diskLruCache.flush();
            return true;
        } catch (Exception e) {
            CartyLogger.verbose("Unable to put to DiskLruCache" + e);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }
}
