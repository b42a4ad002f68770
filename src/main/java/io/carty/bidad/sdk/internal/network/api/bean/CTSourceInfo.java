/*
 * Builds the source block of an ad request, a bean whose only member is an Ext holding the omidpn
 * and omidpv pair under those JSON names.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CTSourceInfo implements Serializable {

    @SerializedName("ext")
    private Ext ext;

    /**
     * Every call returns a new instance with the same fixed name and version strings; it reads no
     * runtime state.
     */
    public static CTSourceInfo newSourceInfo () {
        CTSourceInfo sourceInfo = new CTSourceInfo ();
        Ext ext = new Ext ();
        ext.setOmidpn ("Exampleadio");
        ext.setOmidpv ("1.6.2");
        sourceInfo.setExt (ext);
        return sourceInfo;
    }

    public Ext getExt () {
        return ext;
    }

    public void setExt (Ext ext) {
        this.ext = ext;
    }

    public static class Ext implements Serializable {

        @SerializedName("omidpn")
        private String omidpn;

        @SerializedName("omidpv")
        private String omidpv;

        public String getOmidpn () {
            return omidpn;
        }

        public void setOmidpn (String omidpn) {
            this.omidpn = omidpn;
        }

        public String getOmidpv () {
            return omidpv;
        }

        public void setOmidpv (String omidpv) {
            this.omidpv = omidpv;
        }
    }
}
