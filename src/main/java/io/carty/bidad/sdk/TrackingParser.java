/*
 * Reads VAST-style tracking data from a DOM node. The node's skipoffset attribute is read as
 * trimmed text, and the URLs for a named event are collected from the Tracking children under its
 * first TrackingEvents child. These URLs come back either as plain strings or wrapped as
 * TrackingUrl objects. A static helper pairs a list of URLs with one progress fraction.
 */
package io.carty.bidad.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Node;

public final class TrackingParser {
    public final Node node;

    public TrackingParser(Node node) {
        this.node = node;
    }

    /**
     * Every URL is paired with the same progress value; for example, two URLs at 0.25 add two
     * TrackingFraction entries, both at 0.25. The target list is appended to and is not cleared.
     */
    public static void addProgressTrackers(ArrayList<TrackingFraction> fractionTrackers, ArrayList<String> urls, float progress) {
        Iterator iterator = urls.iterator();

        while (iterator.hasNext()) {
            String url = (String) iterator.next();
            fractionTrackers.add(new TrackingFraction(progress, url));
        }

    }

    /**
     * A missing or blank attribute gives null; otherwise the value is trimmed, so " 00:00:05 "
     * becomes "00:00:05".
     */
    public final String getSkipOffset() {
        String skipOffset = XmlNodeUtils.getAttribute(this.node, "skipoffset");
        if (skipOffset == null) {
            return null;
        } else {
            return skipOffset.trim().isEmpty() ? null : skipOffset.trim();
        }
    }

    /**
     * Each URL is wrapped with its flag set to false, and the list keeps the order of
     * getTrackingUrls.
     */
    public final ArrayList<TrackingUrl> getTrackingInfos(String eventName) {
        ArrayList<String> urls = this.getTrackingUrls(eventName);
        ArrayList<TrackingUrl> trackingInfos = new ArrayList(urls.size());
        Iterator urlIterator = urls.iterator();

        while (urlIterator.hasNext()) {
            String url = (String) urlIterator.next();
            trackingInfos.add(new TrackingUrl(url, false));
        }

        return trackingInfos;
    }

    /**
     * Always returns a list, never null; it is empty when there is no TrackingEvents child or no
     * matching entry.
     */
    public final ArrayList<String> getTrackingUrls(String eventName) {
        ArrayList<String> trackingUrls = new ArrayList();
        // Only the first TrackingEvents child is searched.
        Node trackingEvents = XmlNodeUtils.findFirstChild(this.node, "TrackingEvents", null, null);
        if (trackingEvents == null) {
            return trackingUrls;
        } else {
            // Selects Tracking children, passing the attribute name "event" and the requested name
            // as the one allowed value.
            ArrayList<Node> trackingNodes = XmlNodeUtils.findChildren(trackingEvents, "Tracking", "event",
                    Collections.singletonList(eventName));
            Iterator nodeIterator = trackingNodes.iterator();

            while (nodeIterator.hasNext()) {
                Node trackingNode = (Node) nodeIterator.next();
                String url = XmlNodeUtils.getNodeText(trackingNode);
                // A node without text adds no entry, so the list can be shorter than the number of
                // matching nodes.
                if (url != null) {
                    trackingUrls.add(url);
                }
            }

            return trackingUrls;
        }
    }
}
