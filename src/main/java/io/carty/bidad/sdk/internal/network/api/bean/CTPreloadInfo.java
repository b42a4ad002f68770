package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Preload part of the config answer: the placements to load in the background after init, each
 * with its ad type (10 native, 20 interstitial, 30 splash, 50 reward).
 */
public class CTPreloadInfo implements Serializable {

    @SerializedName("placements")
    private ArrayList<CTPreloadPlacementInfo> placements;

    public final ArrayList<CTPreloadPlacementInfo> getPlacements() {
        return placements;
    }

    public static class CTPreloadPlacementInfo implements Serializable {

        @SerializedName("placement_uid")
        private String placement_uid;

        @SerializedName("ad_type")
        private int ad_type;

        public final String getPlacement_uid() {
            return placement_uid;
        }

        public final int getAd_type() {
            return ad_type;
        }
    }
}
