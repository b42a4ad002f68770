/*
 * Wraps a cache file stream for a DiskCacheEditor. Each write, flush or close that throws
 * IOException sets the editor's closed flag instead of passing the exception on. A caller learns
 * of a failed write only by reading that flag afterwards.
 */
package io.carty.bidad.sdk;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

public final class TrackingOutputStream extends FilterOutputStream {
    public final DiskCacheEditor state;

    public TrackingOutputStream(DiskCacheEditor entry, FileOutputStream ctFile) {
        super(ctFile);
        this.state = entry;
    }

    @Override
    public final void write(int b) {
        try {
            out.write(b);
        } catch (IOException e) {
            state.closed = true;
        }
    }

    /**
     * Forwarding the array straight to out avoids FilterOutputStream's default, which writes one
     * byte at a time through write(int).
     */
    @Override
    public final void write(byte[] buffer, int offset, int length) {
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            state.closed = true;
        }
    }

    /**
     * The file is closed without a separate flush; FileOutputStream keeps no buffer, so no data is
     * held back.
     */
    @Override
    public final void close() {
        try {
            out.close();
        } catch (IOException e) {
            state.closed = true;
        }
    }

    @Override
    public final void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            state.closed = true;
        }
    }
}
