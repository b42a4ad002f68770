package io.carty.bidad.sdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public abstract class DiskCacheWriter {
    public static DiskCache diskLruCache;

    public DiskCacheWriter() {
    }

    /**
     * Copies the stream into the cache entry keyed from url, in 16 KiB chunks. Returns false when
     * no cache is set, edit returns null, or anything throws; a failed edit is aborted.
     * inputStream is never closed here.
     */
    public static boolean putToDiskCache(String url, BufferedInputStream inputStream) {
        DiskCache cacheRef = diskLruCache;
        if (cacheRef == null) {
            return false;
        }
        DiskCacheEditor editor = null;
        try {
            editor = cacheRef.edit(CacheKeyUtils.generateKey(url));
            if (editor == null) {
                return false;
            }
            OutputStream outputStream = new BufferedOutputStream(editor.newOutputStream());
            byte[] buffer = new byte[16384];

            int bufferRead;
            while (true) {
                bufferRead = inputStream.read(buffer);
                if (bufferRead == -1) {
                    break;
                }

                outputStream.write(buffer, 0, bufferRead);
            }

            outputStream.flush();
            outputStream.close();
            DiskCache cache = diskLruCache;
            // Entries are evicted in iteration order while the size exceeds maxSize, all under the
            // cache lock.
            synchronized (cache) {
                if (cache.journalWriter == null) {
                    throw new IllegalStateException("cache is closed");
                }

                // evict the least recently used entries until the cache fits its limit
                while (cache.size > cache.maxSize) {
                    Map.Entry toEvict = (Map.Entry) cache.lruEntries.entrySet().iterator().next();
                    cache.remove((String) toEvict.getKey());
                }

                cache.journalWriter.flush();
            }

            // A closed editor is completed as failed and its entry removed, but the call still
            // returns true.
            if (editor.closed) {
                editor.diskCache.completeEdit(editor, false);
                editor.diskCache.remove(editor.entry.key);
                return true;
            }

            editor.diskCache.completeEdit(editor, true);
            return true;
        } catch (Exception e) {
            CartyLogger.verbose("Unable to put to DiskLruCache" + e);
            if (editor != null) {
                try {
                    editor.diskCache.completeEdit(editor, false);
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }
}
