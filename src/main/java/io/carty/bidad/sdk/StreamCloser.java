/*
 * Closes a batch of input streams in one call. Null entries are skipped, a RuntimeException from
 * close is rethrown and ends the loop, and checked exceptions are ignored.
 */
package io.carty.bidad.sdk;

import java.io.Closeable;
import java.io.InputStream;

/**
 * io工具类
 */
public final class StreamCloser implements Closeable {

    public final InputStream[] streams;

    public StreamCloser(InputStream[] streams) {
        this.streams = streams;
    }

    @Override
    public void close() {
        for (Closeable it : streams) {
            if (it != null) {
                try {
                    it.close();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception ignored) {
                }
            }
        }
    }
}
