/*
 * Edits one disk cache entry. newOutputStream writes to the entry's dirty file at index 0, wrapped
 * so failures set hasError rather than throwing.
 */
package io.carty.bidad.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Edits the values for an entry.
 */
public final class DiskCacheEditor {
    public final DiskCacheEntry owner;
    /**
     * Null when the entry is already readable; otherwise it marks which values this edit wrote.
     */
    public final boolean[] written;
    public final DiskLruCache cache;
    public boolean hasError;

    public DiskCacheEditor(DiskLruCache cache, DiskCacheEntry owner) {
        this.cache = cache;
        this.owner = owner;
        this.written = (owner.readable) ? null : new boolean[cache.valueCount];
    }

    public final OutputStream newOutputStream() {
        int index = 0;
        synchronized (cache) {
            DiskCacheEntry entry = owner;
            // Only the entry's current editor may write; any other editor gets an
            // IllegalStateException.
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!entry.readable) {
                written[index] = true;
            }
            File dirtyFile = entry.getDirtyFile(index);
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(dirtyFile);
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, the cache directory is created and the open is
                // tried once more.
                cache.directory.mkdirs();
                try {
                    outputStream = new FileOutputStream(dirtyFile);
                } catch (FileNotFoundException e2) {
                    // If both opens fail, a stream from DiskLruCache that throws nothing is
                    // returned, so the caller never gets an exception here.
                    return DiskLruCache.NULL_OUTPUT_STREAM;
                }
            }
            return new FaultTrackingOutputStream(this, outputStream);
        }
    }
}
