/*
 * The VAST parser. In the background it reads the VAST XML into a VastConfig: Impression, Error,
 * the Linear creative (Duration, skipoffset, TrackingEvents with progress offsets, VideoClicks,
 * MediaFiles), CompanionAds and AdVerifications. A Wrapper's trackers are kept and its
 * VASTAdTagURI is fetched and parsed into the same config, up to MAX_WRAPPER_DEPTH levels. On the
 * main thread the result goes to VideoDownloader, which downloads the media file. Unreadable XML,
 * or XML without an Ad, gives null.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public final class VastParseTask extends AsyncTask<String, Void, VastConfig> {
    /**
     * depth starts at 0 and a document at this depth does not follow its wrapper, so at most 5
     * wrapper fetches happen and at most 6 documents are parsed.
     */
    public static final int MAX_WRAPPER_DEPTH = 5;

    public final VideoDownloader downloader;
    /**
     * Both timeouts are in milliseconds and apply to each wrapper fetch separately.
     */
    public final int connectTimeout;
    public final int readTimeout;
    public final Context context;

    public VastParseTask(VideoDownloader downloader, int connectTimeout, int readTimeout, Context context) {
        this.downloader = downloader;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.context = context;
    }

    @Override
    public VastConfig doInBackground(String... xml) {
        if (xml == null || xml.length == 0 || TextUtils.isEmpty(xml[0])) {
            return null;
        }
        try {
            VastConfig config = new VastConfig();
            // parse returns false only when the top document has no Ad or no InLine/Wrapper. A
            // nested document that lacks them still counts as success.
            if (!parse(xml[0], config, 0)) {
                return null;
            }
            // Trackers are appended in document order across all wrapper levels, so sorting is
            // needed to put them in TrackingFraction's natural order.
            Collections.sort(config.progressFractions);
            return config;
        } catch (Throwable t) {
            CartyLogger.verbose("Failed to parse vast xml " + t);
            return null;
        }
    }

    @Override
    public void onPostExecute(VastConfig config) {
        // onPostExecute runs on the main thread, and the downloader receives null whenever parsing
        // failed.
        downloader.onConfigParsed(config);
    }

    /**
     * Reads one VAST document into config; false when it holds no Ad.
     */
    public boolean parse(String xml, VastConfig config, int depth) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA sections into the surrounding text, so a URL wrapped in CDATA is
        // read as one text value.
        factory.setCoalescing(true);
        factory.setIgnoringComments(true);
        Document document = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
        // Only the first Ad element is used; any further ads are ignored.
        Node ad = XmlNodeUtils.selectFirstChild(document.getDocumentElement(), "Ad", null, null);
        if (ad == null) {
            return false;
        }
        Node inLine = XmlNodeUtils.selectFirstChild(ad, "InLine", null, null);
        Node wrapper = XmlNodeUtils.selectFirstChild(ad, "Wrapper", null, null);
        // When both InLine and Wrapper are present, InLine wins and no wrapper is followed.
        Node body = inLine != null ? inLine : wrapper;
        if (body == null) {
            return false;
        }
        // Lists only ever grow, so impressions and errors from every wrapper level accumulate
        // alongside the inline ones.
        addUrls(config.impressions, body, "Impression");
        addUrls(config.errorTrackers, body, "Error");
        readVerifications(config, XmlNodeUtils.selectFirstChild(body, "AdVerifications", null, null));
        Node creatives = XmlNodeUtils.selectFirstChild(body, "Creatives", null, null);
        for (Node creative : children(creatives, "Creative", null, null)) {
            Node linear = XmlNodeUtils.selectFirstChild(creative, "Linear", null, null);
            if (linear != null) {
                readLinear(config, linear);
            }
            Node companions = XmlNodeUtils.selectFirstChild(creative, "CompanionAds", null, null);
            for (Node companion : children(companions, "Companion", null, null)) {
                readCompanion(config, companion);
            }
        }
        if (inLine == null) {
            String tagUri = XmlNodeUtils.getNodeText(XmlNodeUtils.selectFirstChild(wrapper, "VASTAdTagURI", null, null));
            // Reaching the depth limit or having no tag URI still returns true, keeping every
            // tracker collected so far.
            if (TextUtils.isEmpty(tagUri) || depth >= MAX_WRAPPER_DEPTH) {
                return true;
            }
            String next = fetch(tagUri);
            if (!TextUtils.isEmpty(next)) {
                // The nested return value is ignored, so a fetched document without an Ad leaves
                // the outer trackers in place. An exception thrown by the nested parse, however,
                // propagates.
                parse(next, config, depth + 1);
            }
        }
        return true;
    }

    public void readLinear(VastConfig config, Node linear) {
        VastElement element = new VastElement(linear);
        // A later Linear overrides this value, and since the inline document is parsed last, its
        // skipoffset wins.
        if (element.getSkipOffset() != null) {
            config.skipOffset = element.getSkipOffset();
        }
        // The same parser is used for progress time offsets, so Duration and those offsets share a
        // unit (ms). Only a positive result is stored.
        Integer duration = TrackingTime.parseTrackingTime(
                XmlNodeUtils.getNodeText(XmlNodeUtils.selectFirstChild(linear, "Duration", null, null)));
        if (duration != null && duration > 0) {
            config.duration = duration;
        }
        for (String url : element.getTrackingUrls("start")) {
            config.startTrackers.add(new TrackingTime(0, url));
        }
        // Each quartile URL becomes a fraction tracker: firstQuartile at 0.25, midpoint at 0.5 and
        // thirdQuartile at 0.75.
        VastElement.addProgressTrackers(config.progressFractions, element.getTrackingUrls("firstQuartile"), 0.25f);
        VastElement.addProgressTrackers(config.progressFractions, element.getTrackingUrls("midpoint"), 0.5f);
        VastElement.addProgressTrackers(config.progressFractions, element.getTrackingUrls("thirdQuartile"), 0.75f);
        // This runs after Duration has been stored, so time offsets within the same Linear can be
        // turned into fractions using config.duration as set so far.
        readProgress(config, linear);
        config.completeTrackers.addAll(element.getTrackingEvents("complete"));
        config.pauseTrackers.addAll(element.getTrackingEvents("pause"));
        config.resumeTrackers.addAll(element.getTrackingEvents("resume"));
        config.skipTrackers.addAll(element.getTrackingEvents("skip"));
        config.muteTrackers.addAll(element.getTrackingEvents("mute"));
        config.unmuteTrackers.addAll(element.getTrackingEvents("unmute"));

        Node videoClicks = XmlNodeUtils.selectFirstChild(linear, "VideoClicks", null, null);
        String clickThrough = XmlNodeUtils.getNodeText(XmlNodeUtils.selectFirstChild(videoClicks, "ClickThrough", null, null));
        // An empty ClickThrough keeps the value from an earlier level.
        if (!TextUtils.isEmpty(clickThrough)) {
            config.clickThroughUrl = clickThrough;
        }
        addUrls(config.clickTrackers, videoClicks, "ClickTracking");

        Node mediaFiles = XmlNodeUtils.selectFirstChild(linear, "MediaFiles", null, null);
        Node chosen = null;
        // The first non-empty MediaFile is kept until the first one whose type contains "mp4"
        // replaces it and ends the loop. Example: for webm, mp4, mp4 the second file is chosen.
        for (Node mediaFile : children(mediaFiles, "MediaFile", null, null)) {
            if (TextUtils.isEmpty(XmlNodeUtils.getNodeText(mediaFile))) {
                continue;
            }
            String type = XmlNodeUtils.getAttributeValue(mediaFile, "type");
            if (chosen == null || (type != null && type.contains("mp4"))) {
                chosen = mediaFile;
                if (type != null && type.contains("mp4")) {
                    break;
                }
            }
        }
        // Each Linear that has a usable media file overwrites the URL and size from earlier
        // levels.
        if (chosen != null) {
            MediaNode media = new MediaNode(chosen);
            config.videoUrl = XmlNodeUtils.getNodeText(media.node);
            Integer width = XmlNodeUtils.getIntAttribute(media.node, "width");
            Integer height = XmlNodeUtils.getIntAttribute(media.node, "height");
            // A missing or unreadable width or height is stored as 0.
            config.videoWidth = width == null ? 0 : width;
            config.videoHeight = height == null ? 0 : height;
        }
    }

    /**
     * progress events: a percent offset becomes its fraction, a time offset the fraction of the
     * Duration it falls at, and an offset of 0 a start tracker.
     */
    public void readProgress(VastConfig config, Node linear) {
        Node events = XmlNodeUtils.selectFirstChild(linear, "TrackingEvents", null, null);
        for (Node tracking : children(events, "Tracking", "event", Collections.singletonList("progress"))) {
            String url = XmlNodeUtils.getNodeText(tracking);
            String offset = XmlNodeUtils.getAttributeValue(tracking, "offset");
            // An entry without a URL or an offset is skipped.
            if (url == null || offset == null) {
                continue;
            }
            offset = offset.trim();
            if (TrackingFraction.isValidPercent(offset)) {
                // Example: "25%" becomes 25 / 100f = 0.25; "0%" gives 0 and becomes a start
                // tracker instead.
                float fraction = Integer.parseInt(offset.substring(0, offset.length() - 1)) / 100f;
                if (fraction == 0f) {
                    config.startTrackers.add(new TrackingTime(0, url));
                } else {
                    config.progressFractions.add(new TrackingFraction(fraction, url));
                }
            } else if (TrackingTime.TIME_PATTERN.matcher(offset).matches()) {
                Integer ms = TrackingTime.parseTrackingTime(offset);
                if (ms == null) {
                    continue;
                }
                if (ms == 0) {
                    config.startTrackers.add(new TrackingTime(0, url));
                } else if (config.duration > 0) {
                    config.progressFractions.add(new TrackingFraction(ms / (float) config.duration, url));
                }
            }
        }
    }

    public void readCompanion(VastConfig config, Node companion) {
        // The companion's resource is taken from the first non-empty of StaticResource,
        // IFrameResource and HTMLResource, in that order.
        String resource = XmlNodeUtils.getNodeText(XmlNodeUtils.selectFirstChild(companion, "StaticResource", null, null));
        if (TextUtils.isEmpty(resource)) {
            resource = XmlNodeUtils.getNodeText(XmlNodeUtils.selectFirstChild(companion, "IFrameResource", null, null));
        }
        if (TextUtils.isEmpty(resource)) {
            resource = XmlNodeUtils.getNodeText(XmlNodeUtils.selectFirstChild(companion, "HTMLResource", null, null));
        }
        // A companion with none of these resources is not added.
        if (TextUtils.isEmpty(resource)) {
            return;
        }
        CompanionAdConfig companionAd = new CompanionAdConfig(resource);
        Integer width = XmlNodeUtils.getIntAttribute(companion, "width");
        Integer height = XmlNodeUtils.getIntAttribute(companion, "height");
        companionAd.width = width == null ? 0 : width;
        companionAd.height = height == null ? 0 : height;
        companionAd.clickThroughUrl = XmlNodeUtils.getNodeText(
                XmlNodeUtils.selectFirstChild(companion, "CompanionClickThrough", null, null));
        addUrls(companionAd.clickUrls, companion, "CompanionClickTracking");
        // The companion's creativeView tracking events become its impression URLs.
        companionAd.impUrls.addAll(new VastElement(companion).getTrackingEvents("creativeView"));
        config.companionAds.add(companionAd);
    }

    public void readVerifications(VastConfig config, Node verifications) {
        for (Node verification : children(verifications, "Verification", null, null)) {
            Node script = XmlNodeUtils.selectFirstChild(verification, "JavaScriptResource", null, null);
            String url = XmlNodeUtils.getNodeText(script);
            // A Verification without a JavaScriptResource URL is skipped.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            try {
                ViewabilityVendorBuilder builder = new ViewabilityVendorBuilder(url);
                builder.vendorKey = XmlNodeUtils.getAttributeValue(verification, "vendor");
                builder.apiFramework = XmlNodeUtils.getAttributeValue(script, "apiFramework");
                builder.verificationParams = XmlNodeUtils.getNodeText(
                        XmlNodeUtils.selectFirstChild(verification, "VerificationParameters", null, null));
                config.viewabilityVendors.add(new ViewabilityVendor(builder));
            } catch (Throwable t) {
                CartyLogger.verbose("Invalid verification " + t);
            }
        }
    }

    /**
     * The direct children of parent named name; empty when parent is null.
     */
    public static ArrayList<Node> children(Node parent, String name, String attributeName, List attributeValues) {
        ArrayList<Node> nodes = XmlNodeUtils.selectChildren(parent, name, attributeName, attributeValues);
        // A null parent or a null result becomes an empty list, so callers can loop over it
        // without null checks.
        return nodes == null ? new ArrayList<>() : nodes;
    }

    public static void addUrls(ArrayList<TrackingUrl> target, Node parent, String name) {
        // Blank entries are dropped; each URL is stored as not yet tracked.
        for (Node node : children(parent, name, null, null)) {
            String url = XmlNodeUtils.getNodeText(node);
            if (!TextUtils.isEmpty(url)) {
                target.add(new TrackingUrl(url, false));
            }
        }
    }

    /**
     * GET of a wrapper's VASTAdTagURI; null on any failure.
     */
    public String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Any status other than 200 is treated as a failed fetch.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Throwable t) {
            CartyLogger.verbose("Failed to fetch wrapper " + url + " " + t);
            return null;
        } finally {
            // The connection is closed on every path, including the early return and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
