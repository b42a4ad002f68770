/*
 * Wraps the file stream of a disk cache edit so that write, flush and close never throw. Any
 * IOException is swallowed and recorded by setting hasError on the owning DiskCacheEditor, so
 * later code can check that flag in place of catching exceptions.
 */
package io.carty.bidad.sdk;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

public final class FaultTrackingOutputStream extends FilterOutputStream {
    public final DiskCacheEditor editor;

    public FaultTrackingOutputStream(DiskCacheEditor editor, FileOutputStream fileOutputStream) {
        super(fileOutputStream);
        this.editor = editor;
    }

    @Override
    public final void write(int oneByte) {
        try {
            out.write(oneByte);
        } catch (IOException e) {
            // Each failure only sets the flag; later writes still go on to the wrapped stream.
            editor.hasError = true;
        }
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) {
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            editor.hasError = true;
        }
    }

    @Override
    public final void close() {
        try {
            out.close();
        } catch (IOException e) {
            editor.hasError = true;
        }
    }

    @Override
    public final void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            editor.hasError = true;
        }
    }
}
