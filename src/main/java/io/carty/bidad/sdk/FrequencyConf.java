/*
 * Frequency cap rule from a bid answer's adconf: a type (1 = active), a count and a window in
 * seconds, for the app and for the placement. The fill caps use both parts; the impression cap
 * uses the placement part.
 */
package io.carty.bidad.sdk;

public final class FrequencyConf {
    public int appLimitType;
    public int appLimitCount;
    public int appLimitTime;
    public int placementLimitType;
    public int placementLimitCount;
    public int placementLimitTime;
}
