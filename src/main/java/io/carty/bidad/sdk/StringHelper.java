/*
 * Appends two strings to the given builder and returns its whole text, so any text already in the
 * builder comes first.
 */
package io.carty.bidad.sdk;

public abstract class StringHelper {

    public static String joinStrings(StringBuilder stringBuilder, String str1, String str2) {
        stringBuilder.append(str1);
        stringBuilder.append(str2);
        return stringBuilder.toString();
    }
}
