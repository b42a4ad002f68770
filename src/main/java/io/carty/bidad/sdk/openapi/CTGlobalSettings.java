/*
 * Holds process-wide ad settings: privacy flags for GDPR, do-not-sell, COPPA and LGPD, an external
 * uid, a mediation name, a browser choice and custom setting maps. getInstance creates one shared
 * instance lazily. Every field is public and plainly assigned, so a value set through a setter or
 * directly is what the next reader sees, as CTSdkInfo.newSdkInfo does for the uid and mediation.
 */
package io.carty.bidad.sdk.openapi;

import java.io.Serializable;
import java.util.Map;

public class CTGlobalSettings {

    /**
     * 来自欧洲经济区、英国、瑞士的用户请求广告时，如需提供用户同意字符串，则将此变量设置为true
     * 默认true
     */
    public boolean gdpr = true;

    /**
     * 标记用户的个人信息是否不应被出售
     * 如果用户的个人信息不应被出售，doNotSell为true；否则doNotSell为false
     * 默认false
     */
    public boolean doNotSell = false;

    /**
     * 标记将服务指向13岁以下的用户或就面向13岁以下的受众优化此服务
     * 如果用户13岁以下，COPPA变量为true，如果用户13岁以上，COPPA变量为false
     * 默认false
     */
    public boolean coppa = false;

    /**
     * 标识用户是否来自巴西，如果用户来自巴西lgpd变量为true，否则LGPD变量为false
     * 默认为true
     */
    public boolean lgpd = true;


    public String externalUid;

    public String mediation;

    public Map customSettings;

    public Map placementCustomSettings;

    /**
     * volatile, together with the second null check inside the lock, makes concurrent first calls
     * to getInstance share one instance.
     */
    public static volatile CTGlobalSettings instance;

    public static CTGlobalSettings getInstance () {
        if (instance == null) {
            synchronized (CTGlobalSettings.class) {
                if (instance == null) {
                    instance = new CTGlobalSettings ();
                }
            }
        }
        return instance;
    }


    /**
     * -1 means setSystemBrowser has never been called; the setter stores only 0 or 1.
     */
    public int systemBrowser = -1;

    public int isSystemBrowser () {
        return systemBrowser;
    }

    public void setSystemBrowser (boolean systemBrowser) {
        this.systemBrowser = systemBrowser ? 0 : 1;
    }

    public boolean isGdpr () {
        return gdpr;
    }

    public void setGdpr (boolean gdpr) {
        this.gdpr = gdpr;
    }

    public boolean isDoNotSell () {
        return doNotSell;
    }

    public void setDoNotSell (boolean doNotSell) {
        this.doNotSell = doNotSell;
    }

    public boolean isCoppa () {
        return coppa;
    }

    public void setCoppa (boolean coppa) {
        this.coppa = coppa;
    }

    public boolean isLgpd () {
        return lgpd;
    }

    public void setLgpd (boolean lgpd) {
        this.lgpd = lgpd;
    }

    public String getExternalUid () {
        return externalUid;
    }

    public void setExternalUid (String externalUid) {
        this.externalUid = externalUid;
    }

    public void setMediation(String mediation) {
        this.mediation = mediation;
    }

    public String getMediation() {
        return mediation;
    }

    public Map<String, Serializable> getCustomSettings () {
        return customSettings;
    }

    /**
     * Maps are stored by reference, so later changes the caller makes to them show through here.
     */
    public void setCustomSettings (Map<String, Serializable> customSettings) {
        this.customSettings = customSettings;
    }

    public Map<String, Map<String, Serializable>> getPlacementCustomSettings () {
        return placementCustomSettings;
    }

    public void setPlacementCustomSettings (Map<String, Map<String, Serializable>> placementCustomSettings) {
        this.placementCustomSettings = placementCustomSettings;
    }
}
