/*
 * Converts strings to and from Base64 text through their UTF-8 bytes, and returns an empty string
 * instead of throwing on any failure.
 */
package io.carty.bidad.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class Base64Utils {

    public static String encodeBase64(String str) {
        try {
            byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
            // DEFAULT flags wrap the output into lines and end it with a newline, so the result is
            // not a single-line token.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decodeBase64(String str) {
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
