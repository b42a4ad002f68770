/*
 * Closes a BufferedInputStream while ignoring a null stream and any IOException from close.
 */
package io.carty.bidad.sdk;

import java.io.BufferedInputStream;
import java.io.IOException;

public abstract class IoUtil {

    public static void closeQuietly(final BufferedInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
