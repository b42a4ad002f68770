/*
 * Static helpers that report device and network facts: a device-type code, connectivity, a
 * connection-type code, time zone id, language tag, locale and operator code. The connectivity and
 * telephony managers are looked up once and kept in static fields shared by the methods, and the
 * device-type code is computed once and then reused. Several lookups return a default such as 1,
 * 3, false or an empty string instead of throwing.
 */
package io.carty.bidad.sdk;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.time.ZoneId;
import java.util.Locale;

public abstract class DeviceUtils {
    public static ConnectivityManager connectivityManager;
    public static TelephonyManager telephonyManager;
    /**
     * Stays null until a mode type has been mapped; afterwards getDeviceType returns it without
     * querying the system.
     */
    public static Integer cachedDeviceType;

    public static int getDeviceType(Context context) {
        if (cachedDeviceType != null) {
            return cachedDeviceType.intValue();
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService("uimode");
        if (uiModeManager == null) {
            // A missing UiModeManager returns 1 without caching, so a later call tries again.
            return 1;
        }
        switch (uiModeManager.getCurrentModeType()) {
            case 1:
                try {
                    // Example: normal mode with smallestScreenWidthDp 720 caches 5, with 411
                    // caches 4; a failure reading the configuration also caches 4.
                    if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                        cachedDeviceType = 5;
                        break;
                    } else {
                        cachedDeviceType = 4;
                        break;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    cachedDeviceType = 4;
                    break;
                }
            case 2:
                cachedDeviceType = 2;
                break;
            case 4:
                cachedDeviceType = 3;
                break;
            case 5:
                cachedDeviceType = 6;
                break;
            default:
                break;
        }
        // Mode types not listed leave the cache null and end up as 1, which is then cached.
        if (cachedDeviceType == null) {
            cachedDeviceType = 1;
        }
        return cachedDeviceType.intValue();
    }

    /**
     * Reuses the cached connectivity manager; a null context, no manager, no active network or any
     * exception returns false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            }
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            return activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static int getConnectionType(Context context) {
        // A null context, no connected network, or a type other than Wi-Fi or mobile returns 3.
        if (context == null) {
            return 3;
        }
        TelephonyManager manager;
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            }
            // A null manager makes this call throw, and the catch below turns that into 3.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return 3;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            }
            if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                return 3;
            }
            switch (activeNetworkInfo.getSubtype()) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                case 16:
                    return 4;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                    return 5;
                case 15:
                    return 6;
                case 20:
                    return 7;
                case 13:
                case 19:
                case 31:
                    // These subtypes leave the switch and get 6 or 7 below.
                    break;
                default:
                    String subtypeName = activeNetworkInfo.getSubtypeName();
                    // Matched case-insensitively; e.g. "wcdma" gives 5, while any other unlisted
                    // name gives 3.
                    if (subtypeName.equalsIgnoreCase("WCDMA")
                            || subtypeName.equalsIgnoreCase("CDMA2000")
                            || subtypeName.equalsIgnoreCase("TD-SCDMA")) {
                        return 5;
                    }
                    return 3;
            }
            // These subtypes are refined by the telephony data network type on API 29+
            if (Build.VERSION.SDK_INT < 29) {
                return 6;
            }
            // Example: subtype 13 on API 28 gives 6; on API 29+ it gives 7 only when
            // getDataNetworkType reports 20.
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) context.getSystemService("phone");
            }
            manager = telephonyManager;
        } catch (Throwable th) {
            th.printStackTrace();
            return 3;
        }
        // An Exception from getDataNetworkType is printed and falls back to 6; other Throwables
        // give 3. A missing manager also gives 6.
        if (manager != null) {
            try {
                int dataNetworkType = manager.getDataNetworkType();
                if (dataNetworkType == 20) {
                    return 7;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
                return 3;
            }
        }
        return 6;
    }

    public static String getTimeZoneId() {
        // Returns the default zone's id, e.g. "Europe/Paris".
        return ZoneId.systemDefault().getId();
    }

    /**
     * Example: language "sr" with script "Latn" gives "sr-Latn", without a script "sr", and no
     * language gives an empty string; the region is never included.
     */
    public static String getLanguageTag(Context context) {
        Locale locale = getLocale(context);
        String language = locale.getLanguage();
        String script = locale.getScript();
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        if (TextUtils.isEmpty(script)) {
            return language;
        }
        return language + "-" + script;
    }

    public static Locale getLocale(Context context) {
        // API 24+ takes the first entry of the configured locale list; older versions read the
        // single locale field.
        return Build.VERSION.SDK_INT >= 24 ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }

    public static String getOperatorName(Context context) {
        // Shares the cached telephony manager with getConnectionType.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService("phone");
        }
        if (telephonyManager == null) {
            return "";
        }
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // On API 29+ a missing phone-state permission returns an empty string before any
                // operator query.
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                String networkOperator = telephonyManager.getNetworkOperator();
                // The network operator is preferred; the SIM operator is the fallback, and an
                // empty value from both gives an empty string.
                if (networkOperator != null && !networkOperator.isEmpty()) {
                    return networkOperator;
                }
                String simOperator = telephonyManager.getSimOperator();
                if (simOperator == null) {
                    return "";
                }
                if (!simOperator.isEmpty()) {
                    return simOperator;
                }
            } else {
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null && !networkOperator.isEmpty()) {
                    return networkOperator;
                }
                String simOperator = telephonyManager.getSimOperator();
                return simOperator == null ? "" : simOperator.isEmpty() ? "" : simOperator;
            }
        } catch (Throwable th) {
            // Any failure reading operator info yields an empty result
        }
        return "";
    }
}
