/*
 * Holds five mutable static string slots, null until something assigns them.
 */
package io.carty.bidad.sdk;

public abstract class ServerUrls {
    public static String openApiUrl;
    public static String bidApiUrl;
    public static String eventApiUrl;
    public static String rewardCallbackUrl;
    public static String privacyPolicyUrl;
}
