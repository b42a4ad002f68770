/*
 * One VAST companion (the end card): its resource URL, click-through and the click and
 * creativeView trackers.
 */
package io.carty.bidad.sdk;

import java.io.Serializable;
import java.util.ArrayList;

public class CompanionAdConfig implements Serializable {
    public int width;
    public int height;
    public String clickThroughUrl;
    public final TrackingUrl resource;
    public final ArrayList<TrackingUrl> clickUrls = new ArrayList<>();
    public final ArrayList<TrackingUrl> impUrls = new ArrayList<>();

    public CompanionAdConfig(String resourceUrl) {
        this.resource = new TrackingUrl(resourceUrl, false);
    }

    public TrackingUrl getResource() {
        return resource;
    }

    public ArrayList<TrackingUrl> getClickUrls() {
        return clickUrls;
    }

    public ArrayList<TrackingUrl> getImpUrls() {
        return impUrls;
    }
}
