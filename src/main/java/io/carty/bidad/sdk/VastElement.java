/*
 * Wraps one VAST XML node and reads its skip offset and its tracking URLs for a given event type.
 * It also has a helper that turns a list of progress URLs into TrackingFraction entries that all
 * share one fraction.
 */
package io.carty.bidad.sdk;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Node;

public final class VastElement {
    public final Node node;

    public VastElement(Node node) {
        this.node = node;
    }

    /**
     * Returns the trimmed skipoffset attribute, so " 00:00:05 " gives "00:00:05". A missing
     * attribute or one that is only blank gives null.
     */
    public final String getSkipOffset() {
        String value = XmlNodeUtils.getAttributeValue(node, "skipoffset");
        if (null == value) {
            return null;
        }

        if (value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }


    public final ArrayList<TrackingUrl> getTrackingEvents(String type) {
        ArrayList<String> trackingUrls = getTrackingUrls(type);
        ArrayList<TrackingUrl> trackingEvents = new ArrayList<>(trackingUrls.size());
        for (String trackingUrl : trackingUrls) {
            trackingEvents.add(new TrackingUrl(trackingUrl, false));
        }
        return trackingEvents;
    }

    /**
     * Looks only in the first TrackingEvents child and keeps the Tracking children whose event
     * attribute equals eventType. Children without text are skipped. With no match the result is
     * an empty list, never null.
     */
    public final ArrayList<String> getTrackingUrls(String eventType) {
        ArrayList<String> urls = new ArrayList<>();
        Node trackingEvents = XmlNodeUtils.selectFirstChild(node, "TrackingEvents", null, null);
        if (trackingEvents != null) {
            for (Node trackingNode :
                    XmlNodeUtils.selectChildren(
                            trackingEvents, "Tracking", "event", Collections.singletonList(eventType))) {
                String url = XmlNodeUtils.getNodeText(trackingNode);
                if (url != null) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /**
     * Appends to the caller's list in place, adding one entry per URL, all with the same percent.
     */
    public static void addProgressTrackers(
            ArrayList<TrackingFraction> progressCallbacks,
            ArrayList<String> progressUrls,
            float percent) {

        for (String url : progressUrls) {
            progressCallbacks.add(
                    new TrackingFraction(percent, url)
            );
        }
    }
}
