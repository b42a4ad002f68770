/*
 * Models a bid answer as Gson parses it. The top-level object holds seat bids, each seat holds a
 * list of bids, and each bid carries a price, notice URLs, markup and a nested Ext of URL lists
 * and advertiser links. Bid also has public fields without annotations (endTime, alreadySendWin,
 * alreadySendLoss), which Gson still maps under their Java names. winPrice and secondPrice are
 * transient, so both Gson and Java serialization skip them.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CTPayloadInfo implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("nbr")
    private int nbr;

    @SerializedName("bidid")
    private String bidid;

    @SerializedName("cur")
    private String cur;

    @SerializedName("seatbid")
    private ArrayList<SeatBid> seatbid;

    @SerializedName("customdata")
    private String customdata;

    public final String getBidid() {
        return bidid;
    }

    /**
     * Returns the parsed list itself, or null when seatbid is absent. Nothing here checks for
     * empty seats or bids.
     */
    public final ArrayList<SeatBid> getSeatBid() {
        return seatbid;
    }


    /**
     * seat and group are parsed but have no getters.
     */
    public static class SeatBid implements Serializable {

        @SerializedName("bid")
        private ArrayList<Bid> bid;

        @SerializedName("seat")
        private String seat;

        @SerializedName("group")
        private int group;

        /**
         * The bid list is returned as stored, or null when the seat has no bid key.
         */
        public final ArrayList<Bid> getBid() {
            return bid;
        }


        /**
         * Only price, the URLs, adm, crid, exp, mtype, bundle and ext have getters; the other
         * parsed fields are not exposed.
         */
        public static class Bid implements Serializable {

            @SerializedName("id")
            private String id;

            @SerializedName("impid")
            private String impid;

            /**
             * The price is held as a float, so a value like 1.23 is stored in binary floating
             * point and may not print back as exactly 1.23.
             */
            @SerializedName("price")
            private float price;

            @SerializedName("nurl")
            private String nurl;

            @SerializedName("burl")
            private String burl;

            @SerializedName("lurl")
            private String lurl;

            @SerializedName("adm")
            private String adm;

            @SerializedName("adomain")
            private ArrayList<String> adomain;

            @SerializedName("bundle")
            private String bundle;

            @SerializedName("iurl")
            private String iurl;

            @SerializedName("cid")
            private String cid;

            @SerializedName("adid")
            private String adid;

            @SerializedName("crid")
            private String crid;

            @SerializedName("cat")
            private ArrayList<String> cat;

            @SerializedName("attr")
            private ArrayList<Integer> attr;

            @SerializedName("api")
            private int api;

            @SerializedName("protocol")
            private int protocol;

            @SerializedName("qagmediarating")
            private int qagmediarating;

            @SerializedName("dealid")
            private String dealid;

            @SerializedName("w")
            private int w;

            @SerializedName("h")
            private int h;

            @SerializedName("wratio")
            private int wratio;

            @SerializedName("hratio")
            private int hratio;

            @SerializedName("exp")
            private int exp;

            @SerializedName("mtype")
            private int mtype;

            /**
             * Has no annotation, so Gson reads and writes it under the key endTime, and Java
             * serialization keeps it. A parsed answer without that key leaves it 0.
             */
            public long endTime;

            /**
             * Both flags are false after parsing unless the JSON carries keys with these names.
             * Nothing in this class reads or sets them.
             */
            public boolean alreadySendWin;
            public boolean alreadySendLoss;
            @SerializedName("ext")
            public Ext ext;
            /** C2S prices reported by the app; not part of the bid answer. */
            public transient String winPrice;
            /**
             * Also transient, so a Bid passed through Gson or Java serialization comes back with
             * both prices null.
             */
            public transient String secondPrice;

            public static class Ext implements Serializable {

                /**
                 * Every URL list starts empty, and Gson builds Ext through its no-argument
                 * constructor, so a missing key keeps the empty list. An explicit null in the JSON
                 * still replaces it with null.
                 */
                @SerializedName("nurl")
                private ArrayList<String> nurl = new ArrayList<>();

                @SerializedName("lurl")
                private ArrayList<String> lurl = new ArrayList<>();

                @SerializedName("impurl")
                private ArrayList<String> impurl = new ArrayList<>();

                @SerializedName("burl")
                private ArrayList<String> burl = new ArrayList<>();

                @SerializedName("clkurl")
                private ArrayList<String> clkurl = new ArrayList<>();

                @SerializedName("aboutAdvertiserLink")
                private String aboutAdvertiserLink;

                /**
                 * erid has no getter. It is parsed and written back out but never read through
                 * this class.
                 */
                @SerializedName("erid")
                private String erid;


                @SerializedName("advertiserinfo")
                private String advertiserinfo;

                @SerializedName("deeplink")
                private String deeplink;

                @SerializedName("fallback")
                private String fallback;


                public final ArrayList<String> getNurl() {
                    return nurl;
                }

                public final ArrayList<String> getLurl() {
                    return lurl;
                }

                public final ArrayList<String> getImpurl() {
                    return impurl;
                }

                public final ArrayList<String> getBurl() {
                    return burl;
                }

                public final ArrayList<String> getClkurl() {
                    return clkurl;
                }

                public final String getAboutAdvertiserLink() {
                    return aboutAdvertiserLink;
                }

                public final String getAdvertiserinfo() {
                    return advertiserinfo;
                }

                public final String getDeeplink() {
                    return deeplink;
                }

                public final String getFallback() {
                    return fallback;
                }
            }

            /**
             * Returns null when the bid has no ext key, because Bid gives the field no initial
             * value.
             */
            public final Ext getExt() {
                return ext;
            }

            /**
             * Replaces the whole Ext, including its URL lists.
             */
            public final void setExt(Ext ext) {
                this.ext = ext;
            }

            public final String getBundle() {
                return bundle;
            }

            public final String getIurl() {
                return iurl;
            }

            public final float getPrice() {
                return price;
            }

            public final String getNurl() {
                return nurl;
            }

            public final String getBurl() {
                return burl;
            }

            public final String getLurl() {
                return lurl;
            }

            public final String getAdm() {
                return adm;
            }

            public final String getCrid() {
                return crid;
            }

            /**
             * A missing exp or mtype parses as 0.
             */
            public final int getExp() {
                return exp;
            }

            public final int getMtype() {
                return mtype;
            }
        }
    }
}
