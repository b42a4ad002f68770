/*
 * Holds lazily computed facts about the host app: an application Context, version name, app label,
 * first install time and the WebView user agent. getContext finds the Application through
 * reflection when none was set, getVersionName fills several fields from PackageManager in one
 * pass, and getUserAgent caches its result in a static field shared by all instances.
 */
package io.carty.bidad.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

/*
 * Represents the environment in which the application is running.
 */
public final class AppEnvironment {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile AppEnvironment instance;

    public static String userAgent;
    public static String cachedBuildInfo;
    public boolean initialized;
    public String appName;
    public String cachedBundleId;
    public Context context;
    public String firstInstallTime;
    public String packageName;
    public String versionName;


    /**
     * Retrieves or creates the singleton instance of AppEnvironment.
     * @return The singleton instance of AppEnvironment.
     */
    public static AppEnvironment getInstance() {
        if (instance == null) {
            synchronized (AppEnvironment.class) {
                if (instance == null) {
                    instance = new AppEnvironment();
                }
            }
        }
        return instance;
    }


    /**
     * Gets the context associated with the application.
     */
    public final Context getContext() {
        // Reflection runs only on the main thread; called from another thread while context is
        // still null, this returns null.
        if (context == null && Looper.myLooper() == Looper.getMainLooper()) {
            Object activityThread = null;
            try {
                Method currentActivityThread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread");
                currentActivityThread.setAccessible(true);
                activityThread = currentActivityThread.invoke(null);
            } catch (Throwable t) {
            }
            Application application = null;
            try {
                // If the first lookup failed, activityThread is null and this throws, which is
                // caught, leaving context null so a later main-thread call tries again.
                application = (Application) activityThread.getClass().getMethod("getApplication").invoke(activityThread);
            } catch (Throwable t) {
            }
            context = application;
        }
        return context;
    }

    /**
     * Gets the version name of the application.
     */
    public final String getVersionName() {
        // Only an empty versionName starts the lookup, so once it succeeds the work is done once;
        // appName and firstInstallTime are set as side effects of the same pass.
        if (TextUtils.isEmpty(versionName)) {
            synchronized (this) {
                try {
                    // Checks the field rather than getContext(), so if no context was ever set
                    // this returns the still-empty versionName without the reflective lookup.
                    if (context == null) {
                        return versionName;
                    }
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager == null) {
                        return versionName;
                    }
                    if (TextUtils.isEmpty(packageName)) {
                        packageName = getContext().getPackageName();
                    }
                    String pkgName = packageName;
                    try {
                        // A failure reading the label is logged and skipped so the version and
                        // install time are still read.
                        appName = ((PackageItemInfo) packageManager.getApplicationInfo(pkgName, 0)).loadLabel(packageManager).toString();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
                    if (packageInfo != null) {
                        versionName = packageInfo.versionName;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            packageInfo.getLongVersionCode();
                        }
                        // Stored as the epoch-millisecond value written out as a decimal string.
                        firstInstallTime = String.valueOf(packageInfo.firstInstallTime);
                        String.valueOf(packageInfo.lastUpdateTime);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return versionName;
    }

    /**
     * Gets the user agent string of the application.
     */
    public final synchronized String getUserAgent() {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(getContext());
            } catch (Throwable t) {
            }
            // Caching "" instead of leaving null stops retries: after one failure, every later
            // call returns "" at once.
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = "";
            }
        }
        return userAgent;
    }
}
