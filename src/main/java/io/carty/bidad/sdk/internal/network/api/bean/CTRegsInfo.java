/*
 * Builds the regulatory block of a request from global settings, the ad-tracking state and stored
 * consent strings. The GPP string and section ids are read from TcfConsentStore on first use and
 * kept in its static fields, so later calls reuse them instead of reading the store again.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.AdvertisingIdManager;
import io.carty.bidad.sdk.TcfConsentStore;
import io.carty.bidad.sdk.openapi.CTGlobalSettings;

import java.io.Serializable;
import java.util.ArrayList;

public class CTRegsInfo implements Serializable {

    @SerializedName("gdpr")
    private int gdpr;

    @SerializedName("gpp")
    private String gpp;

    @SerializedName("gpp_sid")
    private ArrayList<Integer> gpp_sid;

    @SerializedName("coppa")
    private int coppa;

    @SerializedName("ext")
    private Ext ext;

    public static CTRegsInfo newRegsInfo() {
        CTRegsInfo regsInfo = new CTRegsInfo();
        // 1.coppa
        regsInfo.coppa = CTGlobalSettings.getInstance().isCoppa() ? 1 : 0;

        // 2.gdpr
        AdvertisingIdManager instance = AdvertisingIdManager.getInstance();
        regsInfo.gdpr = instance.isAdTrackingAllowed() ? 0 : 1;
        // 3.gpp, read once and cached
        String gpp;
        if (TcfConsentStore.gppStringLoaded) {
            gpp = TcfConsentStore.gppString;
        } else {
            // A missing key stores null, and the loaded flag is still set. Later calls here
            // therefore reuse the null without another lookup.
            TcfConsentStore.gppString = gpp = TcfConsentStore.getString("IABGPP_HDR_GppString", null);
            TcfConsentStore.gppStringLoaded = true;
        }
        regsInfo.gpp = gpp;
        ArrayList<Integer> ids;
        // The shared list is installed once parsed, so another thread never sees it half filled;
        // even an empty or unparsable value stops later re-reads.
        if ((ids = TcfConsentStore.vendorIds) == null) {
            ids = new ArrayList<>();
            String gpp_sid = TcfConsentStore.getString("IABGPP_GppSID", null);
            if (!TextUtils.isEmpty(gpp_sid)) {
                // Ids are separated by underscores, so "2_7" gives [2, 7]. The empty piece in
                // "2__7" is skipped, and a non-numeric piece is dropped after its stack trace is
                // printed.
                String[] sids = gpp_sid.split("_");
                for (String sid : sids) {
                    if (!TextUtils.isEmpty(sid)) {
                        try {
                            ids.add(Integer.parseInt(sid));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            TcfConsentStore.vendorIds = ids;
        }
        // An empty list leaves gpp_sid null, so Gson omits the key.
        if (ids != null && !ids.isEmpty()) {
            regsInfo.gpp_sid = ids;
        }
        // 4.ccpa
        Ext ext = new Ext();
        boolean doNotSell = CTGlobalSettings.getInstance().isDoNotSell();
        ext.ccpa = (doNotSell ? 0 : 1);
        regsInfo.ext = ext;
        return regsInfo;
    }


    public static class Ext implements Serializable {
        @SerializedName("ccpa")
        private int ccpa;
    }

}
