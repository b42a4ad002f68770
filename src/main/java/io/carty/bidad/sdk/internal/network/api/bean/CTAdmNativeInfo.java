/*
 * Holds native ad markup as Gson parses it. Assets can each carry a title, image, video tag, data
 * value and link, alongside an ad-level click link, event trackers and impression tracker URLs.
 * The list getters return the parsed ArrayList objects themselves as raw types, so callers cast
 * the elements and any change they make shows in this object. The ad-level Link is the only part
 * with setters, so the click target can be rewritten after parsing. Asset.Link uses the same JSON
 * keys but stays as parsed. The privacy and ver fields are parsed but have no getters.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CTAdmNativeInfo implements Serializable {

    @SerializedName("assets")
    private ArrayList<Asset> assets;

    @SerializedName("link")
    private Link link;

    @SerializedName("eventtrackers")
    private ArrayList<EventTracker> eventtrackers;

    @SerializedName("imptrackers")
    private ArrayList<String> imptrackers;

    @SerializedName("privacy")
    private String privacy;

    @SerializedName("ver")
    private String ver;

    /**
     * Gson fills the list with Asset objects according to the field's generic type, even though
     * the return type is raw. The list is null when the key is absent.
     */
    public final ArrayList getAssets() {
        return assets;
    }

    public final Link getLink() {
        return link;
    }

    /**
     * Replaces the ad-level link as a whole. Link's own setters can instead change its parts in
     * place.
     */
    public final void setLink(Link link) {
        this.link = link;
    }

    public final ArrayList getEventtrackers() {
        return eventtrackers;
    }

    /**
     * Returns the impression tracker URLs as Strings inside a raw list, or null when the key is
     * absent.
     */
    public final ArrayList getImptrackers() {
        return imptrackers;
    }

    public static class Asset implements Serializable {

        @SerializedName("id")
        private int id;

        @SerializedName("required")
        private int required;

        @SerializedName("title")
        private Title title;

        @SerializedName("img")
        private Img img;

        @SerializedName("video")
        private VideoAd video;

        @SerializedName("data")
        private Data data;

        @SerializedName("link")
        private Link link;

        public final int getId() {
            return id;
        }

        public final Title getTitle() {
            return title;
        }

        public final Img getImg() {
            return img;
        }

        public final VideoAd getVideo() {
            return video;
        }

        public final Data getData() {
            return data;
        }

        public final Link getLink() {
            return link;
        }

        /**
         * Uses the same keys as the outer Link class but is a separate type with no setters, so an
         * asset's link can only be read.
         */
        public static class Link implements Serializable {

            @SerializedName("url")
            private String url;

            @SerializedName("fallback")
            private String fallback;

            @SerializedName("clicktrackers")
            private ArrayList<String> clicktrackers;

            public final String getUrl() {
                return url;
            }

            public final String getFallback() {
                return fallback;
            }

            public final ArrayList getClicktrackers() {
                return clicktrackers;
            }
        }

        /**
         * Only vasttag is kept. Gson skips any other video keys in the JSON because this class has
         * no field for them.
         */
        public static class VideoAd implements Serializable {

            @SerializedName("vasttag")
            private String vasttag;

            public final String getVasttag() {
                return vasttag;
            }
        }

        /**
         * type and len are parsed but have no getters; only value can be read.
         */
        public static class Data implements Serializable {

            @SerializedName("type")
            private int type;

            @SerializedName("len")
            private int len;

            @SerializedName("value")
            private String value;

            public final String getValue() {
                return value;
            }
        }

        /**
         * Only the URL can be read. type, w and h are parsed but not exposed.
         */
        public static class Img implements Serializable {

            @SerializedName("type")
            private int type;

            @SerializedName("url")
            private String url;

            @SerializedName("w")
            private int w;

            @SerializedName("h")
            private int h;

            public final String getUrl() {
                return url;
            }
        }

        /**
         * len is parsed but only the text can be read.
         */
        public static class Title implements Serializable {

            @SerializedName("len")
            private int len;

            @SerializedName("text")
            private String text;

            public final String getText() {
                return text;
            }
        }
    }

    /**
     * Mutable through its setters. The getters return the stored references, so a list read from
     * here and then changed also changes this link.
     */
    public static class Link implements Serializable {

        @SerializedName("url")
        private String url;

        @SerializedName("fallback")
        private String fallback;

        @SerializedName("clicktrackers")
        private ArrayList<String> clicktrackers;

        public final String getUrl() {
            return url;
        }

        public final void setUrl(String url) {
            this.url = url;
        }

        public final String getFallback() {
            return fallback;
        }

        public final void setFallback(String fallback) {
            this.fallback = fallback;
        }

        public final ArrayList getClicktrackers() {
            return clicktrackers;
        }

        /**
         * Stores the given list itself rather than a copy, so later changes the caller makes to it
         * show here.
         */
        public final void setClicktrackers(ArrayList clicktrackers) {
            this.clicktrackers = clicktrackers;
        }
    }

    /**
     * event and method are raw ints, 0 when absent. customdata is parsed but has no getter.
     */
    public static class EventTracker implements Serializable {

        @SerializedName("event")
        private int event;

        @SerializedName("method")
        private int method;

        @SerializedName("url")
        private String url;

        @SerializedName("customdata")
        private String customdata;

        @SerializedName("ext")
        private Ext ext;

        public final int getEvent() {
            return event;
        }

        public final int getMethod() {
            return method;
        }

        public final String getUrl() {
            return url;
        }

        public final Ext getExt() {
            return ext;
        }

        /**
         * Both values are kept as plain strings and nothing here checks them.
         */
        public static class Ext implements Serializable {

            @SerializedName("vendorKey")
            private String vendorKey;

            @SerializedName("verification_parameters")
            private String verification_parameters;

            public final String getVendorKey() {
                return vendorKey;
            }

            public final String getVerificationParameters() {
                return verification_parameters;
            }
        }
    }
}
