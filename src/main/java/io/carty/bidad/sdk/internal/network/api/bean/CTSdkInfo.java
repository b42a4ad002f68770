/*
 * Builds the SDK block of an ad request: newSdkInfo fills a Gson-mapped bean with the app id from
 * DeviceInfo, a fixed SDK version, a per-install SDK uid, and the external uid and mediation name
 * from CTGlobalSettings. The SDK uid is kept in the static DeviceInfo.sdkUid. When that is empty,
 * it is read from SharedPreferences, and when none is stored there, a random UUID is generated and
 * written back.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.DeviceInfo;
import io.carty.bidad.sdk.PrefsManager;
import io.carty.bidad.sdk.openapi.CTGlobalSettings;

import java.io.Serializable;
import java.util.UUID;

public class CTSdkInfo implements Serializable {

    @SerializedName("app_uid")
    private String app_uid;

    @SerializedName("sdkv")
    private String sdkv;

    @SerializedName("sdk_uid")
    private String sdk_uid;

    @SerializedName("external_uid")
    private String external_uid;

    /**
     * Sent as the os field; every instance starts at 1 and only setOs changes it.
     */
    @SerializedName("os")
    private int os = 1;

    @SerializedName("mediation")
    private String mediation;

    public static CTSdkInfo newSdkInfo () {
        CTSdkInfo sdkInfo = new CTSdkInfo ();
        sdkInfo.setApp_uid (DeviceInfo.getInstance ().appId);
        // This is the same literal that CTAdSdk.getSdkVersionName returns, so change both
        // together.
        sdkInfo.setSdkv ("1.10.0");
        String sdkUid;
        // Locking on the DeviceInfo singleton makes the check, read and generate steps one unit,
        // so two threads building requests at once get the same uid instead of each storing its
        // own UUID.
        synchronized (DeviceInfo.getInstance ()) {
            if (!TextUtils.isEmpty (DeviceInfo.sdkUid)) {
                sdkUid = DeviceInfo.sdkUid;
            } else {
                // Read the persisted uid, generating and storing a new one when none exists
                PrefsManager prefsManager = PrefsManager.getInstance ();
                String key = "Y3Rfa2V5X3Nka191aWQ=";
                String storedUid = "";
                if (!TextUtils.isEmpty (key)) {
                    SharedPreferences preferences = prefsManager.prefs;
                    if (preferences != null) {
                        storedUid = preferences.getString (key, "");
                    }
                }
                DeviceInfo.sdkUid = storedUid;
                // A missing key and a null preferences object both leave storedUid empty, so
                // either way a new UUID is generated and handed to PrefsManager.
                if (TextUtils.isEmpty (storedUid)) {
                    DeviceInfo.sdkUid = UUID.randomUUID ().toString ();
                    PrefsManager.getInstance ().putString ("Y3Rfa2V5X3Nka191aWQ=", DeviceInfo.sdkUid);
                }
                sdkUid = DeviceInfo.sdkUid;
            }
        }
        sdkInfo.setSdk_uid (sdkUid);
        // Both values are read at build time and are null unless the app set them on
        // CTGlobalSettings, so later changes affect only later requests.
        sdkInfo.setExternal_uid (CTGlobalSettings.getInstance ().getExternalUid ());
        sdkInfo.setMediation(CTGlobalSettings.getInstance().getMediation());
        return sdkInfo;
    }

    public String getApp_uid () {
        return app_uid;
    }

    public void setApp_uid (String app_uid) {
        this.app_uid = app_uid;
    }

    public String getSdkv () {
        return sdkv;
    }

    public void setSdkv (String sdkv) {
        this.sdkv = sdkv;
    }

    public String getSdk_uid () {
        return sdk_uid;
    }

    public void setSdk_uid (String sdk_uid) {
        this.sdk_uid = sdk_uid;
    }

    public String getExternal_uid () {
        return external_uid;
    }

    public void setExternal_uid (String external_uid) {
        this.external_uid = external_uid;
    }

    public int getOs () {
        return os;
    }

    public void setOs (int os) {
        this.os = os;
    }

    public String getMediation() {
        return mediation;
    }

    public void setMediation(String mediation) {
        this.mediation = mediation;
    }
}
