package io.carty.bidad.sdk;

import java.io.OutputStream;

/**
 * An OutputStream that drops every byte it is given.
 */
public final class NullOutputStream extends OutputStream {
    @Override
    public final void write(int b) {
        // Discards the byte.
    }
}
