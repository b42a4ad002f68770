/*
 * Builds a snapshot of device fields for a request. It reads from the shared DeviceInfo context,
 * Build constants, DeviceUtils helpers and display metrics; newDeviceInfo is the only place the
 * fields are set. The advertising id and the limit-ad-tracking flag come from the
 * AdvertisingIdManager singleton. When the manager has no value yet, it is read from
 * PrefsManager's SharedPreferences and written back into the manager, so later calls use the
 * cached value. Locale, network and display values are all read through DeviceInfo's context, so
 * that context has to be set before this runs.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.AdvertisingIdManager;
import io.carty.bidad.sdk.DeviceInfo;
import io.carty.bidad.sdk.Base64Utils;
import io.carty.bidad.sdk.DeviceUtils;
import io.carty.bidad.sdk.PrefsManager;

import java.io.Serializable;

public class CTDeviceInfo implements Serializable {

    @SerializedName("ua")
    private String ua;

    @SerializedName("osv")
    private String osv;

    @SerializedName("ifa")
    private String ifa;

    @SerializedName("lmt")
    private int lmt;

    @SerializedName("make")
    private String make;

    @SerializedName("model")
    private String model;

    @SerializedName("connectiontype")
    private int connectiontype;

    @SerializedName("language")
    private String language;

    @SerializedName("iso")
    private String iso;

    @SerializedName("w")
    private int w;

    @SerializedName("h")
    private int h;

    @SerializedName("devicetype")
    private int devicetype;

    @SerializedName("ppi")
    private int ppi;

    @SerializedName("ext")
    private Ext ext;

    public static CTDeviceInfo newDeviceInfo() {
        CTDeviceInfo deviceInfo = new CTDeviceInfo();
        Context context = DeviceInfo.getInstance().getContext();

        deviceInfo.ua = DeviceInfo.getInstance().getUserAgent();
        deviceInfo.osv = Build.VERSION.RELEASE;
        AdvertisingIdManager instance = AdvertisingIdManager.getInstance();
        // Stays empty when ad tracking is not allowed, so ifa goes out as an empty string instead
        // of an id.
        String advertisingId = "";
        if (instance.isAdTrackingAllowed()) {
            // load the cached advertising id from preferences when not yet known
            if (TextUtils.isEmpty(instance.advertisingId)) {
                PrefsManager prefsStore = PrefsManager.getInstance();
                String key = "Y3Rfa2V5X2dhaWQ=";
                String stored = "";
                SharedPreferences preferences;
                if (!TextUtils.isEmpty(key) && (preferences = prefsStore.prefs) != null) {
                    stored = preferences.getString(key, stored);
                }
                // The manager caches whatever was read, including an empty string when the
                // preference is missing. Because the emptiness test runs on every call, an empty
                // cache makes the next call read the preferences again.
                instance.advertisingId = stored;
                // The stored id is Base64-decoded, and only when something was found. An empty
                // value is left as it is.
                if (!TextUtils.isEmpty(stored)) {
                    instance.advertisingId = Base64Utils.decodeBase64(instance.advertisingId);
                }
            }
            advertisingId = instance.advertisingId;
        }
        deviceInfo.ifa = advertisingId;
        AdvertisingIdManager manager = AdvertisingIdManager.getInstance();
        // null means the flag has not been loaded. A missing preference or a missing
        // SharedPreferences gives false, and once the Boolean is set here it is reused without
        // another read.
        if (manager.limitAdTracking == null) {
            PrefsManager prefsStore = PrefsManager.getInstance();
            String key = "Y3Rfa2V5X2FkX2xtdA==";
            boolean limited = false;
            SharedPreferences preferences;
            if (!TextUtils.isEmpty(key) && (preferences = prefsStore.prefs) != null) {
                limited = preferences.getBoolean(key, limited);
            }
            manager.limitAdTracking = limited;
        }
        // Maps the flag to 1 for true and 0 for false.
        deviceInfo.lmt = manager.limitAdTracking.booleanValue() ? 1 : 0;
        deviceInfo.make = Build.MANUFACTURER;
        deviceInfo.model = Build.MODEL;
        deviceInfo.connectiontype = DeviceUtils.getConnectionType(context);
        deviceInfo.language = DeviceUtils.getLanguageTag(context);
        deviceInfo.iso = DeviceUtils.getLocale(context).getCountry();
        // Width and height are in pixels, read from the application context's resources, whereas
        // ppi below uses the context's own resources.
        deviceInfo.w = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        deviceInfo.h = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        deviceInfo.devicetype = DeviceUtils.getDeviceType(context);
        deviceInfo.ppi = context.getResources().getDisplayMetrics().densityDpi;


        // ext
        Ext ext = new Ext();
        String operatorCode = DeviceUtils.getOperatorName(context);
        // Keeps the first three characters, so "31026" gives "310". A value shorter than three
        // characters gives an empty string.
        ext.mcc = operatorCode.length() >= 3 ? operatorCode.substring(0, 3) : "";

        String operatorName = DeviceUtils.getOperatorName(context);
        String mnc = "";
        // Both branches keep everything after the third character. "31026" gives "26", "310260"
        // gives "260" and "3102" gives "2". A value of three or fewer characters leaves mnc empty.
        if (operatorName.length() >= 5) {
            try {
                mnc = operatorName.substring(3);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (operatorName.length() == 4) {
            try {
                mnc = operatorName.substring(3);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        ext.mnc = mnc;

        ext.timezone = DeviceUtils.getTimeZoneId();
        // density is a float and the cast truncates, so 2.75 becomes 2 and 0.75 becomes 0.
        ext.dpi = (int) context.getResources().getDisplayMetrics().density;
        deviceInfo.ext = ext;
        return deviceInfo;
    }

    /**
     * Extra device fields serialized under ext. They are set only inside newDeviceInfo and have no
     * getters.
     */
    public static class Ext implements Serializable {

        @SerializedName("mcc")
        private String mcc;

        @SerializedName("mnc")
        private String mnc;

        @SerializedName("timezone")
        private String timezone;

        @SerializedName("dpi")
        private int dpi;
    }
}
