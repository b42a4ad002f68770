/*
 * Describes one ad load: a Builder collects context, placement id, bid floor, load type, an adm
 * string, mute flag, size and extra parameters, and build copies them into a CTAdRequest whose
 * fields are final. The Builder can be changed and reused after build without affecting requests
 * already built, except for the extra-parameters map, whose reference is shared. Sizes come from
 * the AdSize enum.
 */
package io.carty.bidad.sdk.openapi;

import android.content.Context;

import java.io.Serializable;
import java.util.Map;

public class CTAdRequest {

    public final Context context;

    public final String placementId;

    public final float bidFloor;

    public final int loadType;

    public final String admString;

    /**
     * -1 means mute was never chosen; setMute stores 1 for true and 0 for false.
     */
    public final int mute;

    /**
     * Width and height stay 0 unless setAdSize was called; for example, BANNER_300_250 gives 300
     * and 250.
     */
    public final int width;

    public final int height;

    public final Map extraParams;

    public CTAdRequest (Builder builder) {

        this.placementId = builder.placementId;
        this.bidFloor = builder.bidFloor;
        this.loadType = builder.loadType;
        this.context = builder.context;
        this.admString = builder.admString;
        this.mute = builder.mute;
        this.width = builder.width;
        this.height = builder.height;
        this.extraParams = builder.extraParams;
    }

    public Context getContext () {
        return context;
    }

    public String getPlacementId () {
        return placementId;
    }

    public float getBidFloor () {
        return bidFloor;
    }

    public int getLoadType () {
        return loadType;
    }

    public int getMute () {
        return mute;
    }

    public int getWidth () {
        return width;
    }

    public int getHeight () {
        return height;
    }

    /**
     * Returns the same map given to the builder, or null when setExtraParams was not called.
     */
    public Map<String, Serializable> getExtraParams () {
        return extraParams;
    }

    public String getAdmString () {
        return admString;
    }

    public static class Builder {
        public Context context;

        public String placementId;

        public float bidFloor;

        public int loadType;

        public String admString;

        public int mute = -1;

        public int width;

        public int height;

        public Map extraParams;

        public Builder () {
        }

        public Builder setContext (Context context) {
            this.context = context;
            return this;
        }

        public Builder setPlacementId (String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setBidFloor (float bidFloor) {
            this.bidFloor = bidFloor;
            return this;
        }

        public Builder setLoadType (int loadType) {
            this.loadType = loadType;
            return this;
        }

        public Builder setAdmString(String admString) {
            this.admString = admString;
            return this;
        }

        public Builder setMute (boolean mute) {
            this.mute = mute ? 1 : 0;
            return this;
        }

        /**
         * Reads both dimensions from the enum constant; a null adSize throws NullPointerException.
         */
        public Builder setAdSize (AdSize adSize) {
            this.width = adSize.getWidth ();
            this.height = adSize.getHeight ();
            return this;
        }

        public Builder setExtraParams (Map<String, Serializable> extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        /**
         * No field is validated here, so an empty placement id or a null context reaches the
         * request unchanged.
         */
        public CTAdRequest build () {
            return new CTAdRequest (this);
        }
    }

    public enum AdSize {

        //BANNER
        BANNER_320_50 (320, 50),
        BANNER_320_100 (320, 100),
        BANNER_300_250 (300, 250),

        ;

        public final int width;

        public final int height;

        AdSize (int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth () {
            return width;
        }

        public int getHeight () {
            return height;
        }

    }
}
