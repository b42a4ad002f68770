/*
 * Process-wide holder of device and app data, built lazily from an application Context. When no
 * context has been set, getContext finds the Application by reflection on the main thread, and
 * every other getter relies on it. Package details, the user agent and system managers are each
 * looked up once and kept in fields. Failures are printed or ignored and leave the field null or
 * empty.
 */
package io.carty.bidad.sdk;

import android.app.Application;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

public final class DeviceInfo {
    /**
     * Either assigned from outside or filled by getContext; once non-null this class never
     * replaces it.
     */
    public Context context;
    public static volatile DeviceInfo instance;
    public static String sdkUid;
    public static String userAgent;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public final Context getContext() {
        // Reflection runs only on the main thread; from any other thread a null context is
        // returned as is.
        if (context == null && Looper.myLooper() == Looper.getMainLooper()) {
            Object activityThread = null;
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method currentActivityThread =
                        activityThreadClass.getMethod("currentActivityThread");
                currentActivityThread.setAccessible(true);
                // If this fails activityThread stays null, the next block throws and is caught, and
                // context remains null.
                activityThread = currentActivityThread.invoke(null);
            } catch (Throwable ignored) {
                // Do nothing
            }

            Application app = null;
            try {
                Class<?> activityThreadClass = activityThread.getClass();
                Method getApplication = activityThreadClass.getMethod("getApplication");
                app = (Application) getApplication.invoke(activityThread);
            } catch (Throwable ignored) {
                // Do nothing
            }
            // A null app leaves context null, so the lookup is tried again on the next main-thread
            // call.
            context = app;
        }
        return context;
    }

    public String appId;
    public String packageName;
    public String firstInstallTime;
    public String versionName;
    public String appLabel;
    public boolean isTestMode;

    public final String getPackageVersionInfo() {
        // An empty versionName acts as "not loaded", so the lookup repeats on each call until it
        // succeeds, for example while context is still null.
        if (TextUtils.isEmpty(versionName)) {
            synchronized (this) {
                try {
                    // Checks the context field directly, so nothing is read until a context is
                    // known.
                    if (context != null) {
                        PackageManager pm = context.getPackageManager();
                        if (pm != null) {
                            if (TextUtils.isEmpty(packageName)) {
                                packageName = getContext().getPackageName();
                            }
                            // A label failure is caught on its own so the version and install time
                            // are still read.
                            try {
                                ApplicationInfo app =
                                        pm.getApplicationInfo(
                                                packageName, 0);
                                appLabel = app.loadLabel(pm).toString();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            PackageInfo info = pm.getPackageInfo(packageName, 0);
                            if (info != null) {
                                versionName = info.versionName;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    info.getLongVersionCode();
                                }
                                // Install time is kept as epoch milliseconds in string form.
                                firstInstallTime = String.valueOf(info.firstInstallTime);
                                String.valueOf(info.lastUpdateTime);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return versionName;
    }

    public final synchronized String getUserAgent() {
        // Cached in a static field; a failure or an empty result falls back to an empty string, and
        // the WebView lookup runs again on the next call until it gives a user agent.
        if (TextUtils.isEmpty(userAgent)) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(getContext());
            } catch (Throwable ignored) {
                // Do nothing
            }
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = "";
            }
        }
        return userAgent;
    }

    public ConnectivityManager connectivityManager;

    /**
     * Fetched once and kept; if the lookup throws, null is returned and the next call tries again.
     */
    public final synchronized ConnectivityManager getConnectivityManager() {
        try {
            if (connectivityManager == null) {
                connectivityManager =
                        (ConnectivityManager)
                                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this.connectivityManager;
    }

    public TelephonyManager telephonyManager;

    /**
     * Same lazy, synchronized lookup as the connectivity manager.
     */
    public final synchronized TelephonyManager getTelephonyManager() {
        try {
            if (telephonyManager == null) {
                telephonyManager =
                        (TelephonyManager)
                                getContext().getSystemService(Context.TELEPHONY_SERVICE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this.telephonyManager;
    }

    public NotificationManager notificationManager;
    public PowerManager powerManager;
    public BatteryManager batteryManager;
    public AudioManager audioManager;
    public UiModeManager uiModeManager;
    public InputMethodManager inputMethodManager;

    /**
     * Same lazy, synchronized lookup; null until a context is available.
     */
    public final synchronized BatteryManager getBatteryManager() {
        try {
            if (batteryManager == null) {
                batteryManager =
                        (BatteryManager)
                                getContext().getSystemService(Context.BATTERY_SERVICE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return batteryManager;
    }

    /**
     * Same lazy, synchronized lookup; null until a context is available.
     */
    public final synchronized AudioManager getAudioManager() {
        try {
            if (audioManager == null) {
                audioManager =
                        (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return audioManager;
    }
}
