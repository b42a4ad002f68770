/*
 * Closes a buffered stream during cleanup, ignoring a null stream and any IOException.
 */
package io.carty.bidad.sdk;

import java.io.BufferedInputStream;
import java.io.IOException;

public abstract class StreamUtils {
    public static void closeQuietly(BufferedInputStream bis) {
        if (bis != null) {
            try {
                bis.close();
            } catch (IOException ignore) {
            }
        }
    }
}
