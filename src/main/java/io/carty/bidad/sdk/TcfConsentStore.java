/*
 * Keeps process-wide static TCF and GPP consent values, most strings paired with a loaded flag. It
 * offers two readers: one pulls a single digit from a consent bit string, and the other reads a
 * string from the app's default shared preferences.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public abstract class TcfConsentStore {
    public static String tcString;

    public static boolean tcStringLoaded = false;

    public static String vendorConsents;

    public static boolean vendorConsentsLoaded = false;

    public static String purposeConsents;

    public static boolean purposeConsentsLoaded = false;

    public static Integer gdprApplies;

    public static String vendorLegitimateInterests;

    public static boolean vendorLegitimateInterestsLoaded = false;

    public static String purposeLegitimateInterests;

    public static boolean purposeLegitimateInterestsLoaded = false;

    public static String gppString;

    public static boolean gppStringLoaded = false;

    public static Integer cmpSdkId;

    public static ArrayList vendorIds = null;

    // Reads the single digit at a fixed position of the consent bit string.
    public static int parseConsentDigit(char[] chars, String key) {
        // The position is the same whatever the key, and the key appears only in log messages.
        int i = 1452;
        try {
            // A string too short to reach the position returns 0. A non-digit character or a null
            // array also returns 0, because the resulting exception is caught.
            if (i >= chars.length) {
                if (CartyLogger.isLogEnabled()) {
                    Log.i("IABTCF", key.concat(" over length"));
                    return 0;
                }
                return 0;
            }
            int digit = Integer.parseInt(String.valueOf(chars[i]));
            if (CartyLogger.isLogEnabled()) {
                Log.i("IABTCF", key + ":" + digit);
                return digit;
            }
            return digit;
        } catch (Throwable unused) {
            return 0;
        }
    }

    public static String getString(String key, String defaultValue) {
        // A null or empty key returns the default without opening preferences.
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Context context = DeviceInfo.getInstance().getContext();
        // Package name plus _preferences is the file name Android uses for an app's default shared
        // preferences, where IAB TCF values are stored.
        String prefsName = context.getPackageName() + "_preferences";
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
