/*
 * Kinds of VAST event: plain tracking URLs or quartile events.
 */
package io.carty.bidad.sdk;

public enum VastEventType {
    TRACKING_URL,
    QUARTILE_EVENT;

}
