/*
 * Turns a URL into a disk cache key: the MD5 of the URL in lower-case hex, which DiskLruCache
 * accepts ([a-z0-9_-]{1,64}). Null when the URL is null or MD5 is unavailable.
 */
package io.carty.bidad.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class CacheKeyUtil {

    public static String toKey(String url) {
        if (url == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
