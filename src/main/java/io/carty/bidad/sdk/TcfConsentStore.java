package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public abstract class TcfConsentStore {
    public static String consentString;

    public static boolean consentStringSet = false;

    public static String vendorList;

    public static boolean vendorListSet = false;

    public static String purposeList;

    public static boolean purposeListSet = false;

    public static Integer gdprApplies;

    public static String publisherCountry;

    public static boolean publisherCountrySet = false;

    public static String consentLanguage;

    public static boolean consentLanguageSet = false;

    public static String policyVersion;

    public static boolean policyVersionSet = false;

    public static Integer cmpId;

    public static ArrayList vendorIds = null;

    // Reads the single digit at a fixed position of the consent bit string.
    public static int readConsentFlag(char[] chars, String key) {
        // Reads one fixed index. If the array is too short, is null, or the character there is not
        // a digit, 0 is returned; a 1452-character array already gives 0. The key is used only in
        // log messages.
        int i = 1452;
        try {
            if (i >= chars.length) {
                String str = "IABTCF";
                String str2 = key.concat(" over length");
                if (CartyLogger.isLogEnabled()) {
                    Log.i(str, str2);
                    return 0;
                }
                return 0;
            }
            int i2 = Integer.parseInt(String.valueOf(chars[i]));
            String str3 = "IABTCF";
            String str4 = key + ":" + i2;
            if (CartyLogger.isLogEnabled()) {
                Log.i(str3, str4);
                return i2;
            }
            return i2;
        } catch (Throwable unused) {
            return 0;
        }
    }

    /**
     * A null or empty key returns the default without touching storage. Otherwise reads
     * "<package>_preferences" in private mode, the same file default shared preferences use.
     */
    public static String getPreferenceString(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Context context = AppEnvironment.getInstance().getContext();
        String str = context.getPackageName() + "_preferences";
        return context.getSharedPreferences(str, 0).getString(key, defaultValue);
    }
}
