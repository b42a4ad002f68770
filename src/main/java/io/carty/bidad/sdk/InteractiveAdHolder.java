/*
 * A bare bundle of an ad's identifier, its listener and its event tracker.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.interactive.CTInteractiveAdListener;

/** 互动广告数据载体。 */
public final class InteractiveAdHolder {
    public String adIdentifier;
    public CTInteractiveAdListener listener;
    public AdEventTracker tracker;
}
