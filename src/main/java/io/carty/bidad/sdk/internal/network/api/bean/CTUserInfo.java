/*
 * Builds the user block of an ad request from three IAB TCF values: the consent string, the
 * purpose consents and the purpose legitimate interests. Each value is read through
 * TcfConsentStore.getString on first use and then cached in static fields there with a loaded
 * flag, so later requests reuse it. The values go into a nested Ext serialized as consent,
 * tcf_consent_purposes and tcf_legitimate_interests_purposes.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.TcfConsentStore;

import java.io.Serializable;

public class CTUserInfo implements Serializable {

    @SerializedName("ext")
    private Ext ext;

    public static CTUserInfo newUserInfo () {
        CTUserInfo userInfo = new CTUserInfo ();
        Ext ext = new Ext ();

        // Each TCF value is read once and cached afterwards
        String tcString;
        // The flag, not a null check, decides reuse: if a key is missing at the first read, null
        // is cached, and this method never reads that key again.
        if (TcfConsentStore.tcStringLoaded) {
            tcString = TcfConsentStore.tcString;
        } else {
            // The chained assignment stores the value in the cache and the local at once; null is
            // passed as the fallback for a missing key.
            TcfConsentStore.tcString = tcString = TcfConsentStore.getString ("IABTCF_TCString", null);
            TcfConsentStore.tcStringLoaded = true;
        }
        ext.setConsent(tcString);
        String purposeConsents;
        if (TcfConsentStore.purposeConsentsLoaded) {
            purposeConsents = TcfConsentStore.purposeConsents;
        } else {
            TcfConsentStore.purposeConsents = purposeConsents = TcfConsentStore.getString ("IABTCF_PurposeConsents", null);
            TcfConsentStore.purposeConsentsLoaded = true;
        }
        ext.setTcf_consent_purposes (purposeConsents);
        String legitimateInterests;
        if (TcfConsentStore.purposeLegitimateInterestsLoaded) {
            legitimateInterests = TcfConsentStore.purposeLegitimateInterests;
        } else {
            TcfConsentStore.purposeLegitimateInterests = legitimateInterests = TcfConsentStore.getString ("IABTCF_PurposeLegitimateInterests", null);
            TcfConsentStore.purposeLegitimateInterestsLoaded = true;
        }
        ext.setTcf_legitimate_interests_purposes (legitimateInterests);
        userInfo.setExt (ext);
        return userInfo;
    }

    public Ext getExt () {
        return ext;
    }

    public void setExt (Ext ext) {
        this.ext = ext;
    }

    /**
     * Holds the TCF strings exactly as read; nothing here parses or validates them.
     */
    public static class Ext implements Serializable {

        @SerializedName("consent")
        private String consent;

        @SerializedName("tcf_consent_purposes")
        private String tcf_consent_purposes;

        @SerializedName("tcf_legitimate_interests_purposes")
        private String tcf_legitimate_interests_purposes;

        public String getConsent () {
            return consent;
        }

        public void setConsent (String consent) {
            this.consent = consent;
        }

        public String getTcf_consent_purposes () {
            return tcf_consent_purposes;
        }

        public void setTcf_consent_purposes (String tcf_consent_purposes) {
            this.tcf_consent_purposes = tcf_consent_purposes;
        }

        public String getTcf_legitimate_interests_purposes () {
            return tcf_legitimate_interests_purposes;
        }

        public void setTcf_legitimate_interests_purposes (String tcf_legitimate_interests_purposes) {
            this.tcf_legitimate_interests_purposes = tcf_legitimate_interests_purposes;
        }
    }


}
