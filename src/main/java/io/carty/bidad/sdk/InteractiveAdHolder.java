/*
 * A bare bundle of an interactive ad's page URL, its listener and its event tracker.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.interactive.CTInteractiveAdListener;

/** 互动广告数据载体。 */
public final class InteractiveAdHolder {
    public String url;
    public CTInteractiveAdListener listener;
    public AdEventTracker tracker;
}
