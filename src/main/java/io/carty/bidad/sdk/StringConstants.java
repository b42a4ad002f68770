/*
 * Holds five mutable static string slots, null until something assigns them.
 */
package io.carty.bidad.sdk;

public abstract class StringConstants {
    public static String firstKey;
    public static String secondKey;
    public static String thirdKey;
    public static String fourthKey;
    public static String fifthKey;
}
