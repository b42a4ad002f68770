/*
 * Holds static cached IAB TCF fields and two helpers. One reads a single digit from a character
 * array and the other reads a string from the app's default preferences file.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public abstract class IabTcfUtil {

    public static Integer cachedInt1;
    public static String cachedString1;
    public static boolean cachedFlag1 = false;
    public static String cachedString2;
    public static boolean cachedFlag2 = false;
    public static String cachedString3;
    public static boolean cachedFlag3 = false;
    public static Integer cachedInt2;
    public static String cachedString4;
    public static boolean cachedFlag4 = false;
    public static String cachedString5;
    public static boolean cachedFlag5 = false;
    public static String cachedString6;
    public static boolean cachedFlag6 = false;
    public static ArrayList cachedList;

    // reads the single digit at a fixed position of the given characters
    public static int parseTcfDigitAt(char[] chars, String key) {
        // Reads only index 1452, whatever the key is; the key appears only in the log. An array of
        // 1453 or more chars with '1' there gives 1. A shorter array, a non-digit character or a
        // null array gives 0.
        try {
            int digit;
            if (1452 < chars.length) {
                digit = Integer.parseInt(String.valueOf(chars[1452]));
                if (CartyLogger.isLogEnabled()) {
                    Log.i("IABTCF", key + ":" + digit);
                    return digit;
                }
            } else {
                digit = 0;
                if (CartyLogger.isLogEnabled()) {
                    Log.i("IABTCF", key + " over length");
                    return 0;
                }
            }

            return digit;
        } catch (Throwable e) {
            return 0;
        }
    }



    /**
     * A null or empty key returns defValue without opening preferences.
     */
    public static String getPreference(String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        // Needs DeviceInfo to already hold a context. The file name, package name plus
        // "_preferences", is the one Android uses for default shared preferences.
        Context context = DeviceInfo.getInstance().getContext();
        final SharedPreferences prefs =
                context.getSharedPreferences(context.getPackageName() + "_preferences",
                        Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }
}
