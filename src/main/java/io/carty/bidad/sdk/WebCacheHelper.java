/*
 * Two WebView helpers: one lets a given ad view accept third-party cookies, and the other turns on
 * the legacy application cache through reflection. Both check the API level first, so platforms
 * outside the supported range skip calls that are not available there.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

public abstract class WebCacheHelper {
    public static void syncThirdPartyCookies(final BaseAdWebView adView) {
        final CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies exists from Lollipop, so earlier versions leave the cookie
        // policy unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(adView, true);
        }
    }

    public static void enableAppCache(Context context, WebSettings webSettings) {
        // Each setter is invoked in its own try block, so one missing method does not stop the
        // others. The cache gets a 1048576-byte (1 MiB) cap and lives in the app's cache
        // directory.
        if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            try {
                WebSettings.class.getMethod("setAppCacheEnabled", new Class<?>[]{Boolean.TYPE}).invoke(webSettings, new Object[]{Boolean.valueOf(true)});
            } catch (Throwable t) {
                t.printStackTrace();
                CartyLogger.debug("invoke setAppCacheEnabled error");
            }
            try {
                WebSettings.class.getMethod("setAppCacheMaxSize", new Class<?>[]{Long.TYPE}).invoke(webSettings, new Object[]{Integer.valueOf(1048576)});
            } catch (Throwable t) {
                t.printStackTrace();
                CartyLogger.debug("invoke setAppCacheMaxSize error");
            }
            try {
                WebSettings.class.getMethod("setAppCachePath", new Class<?>[]{String.class}).invoke(webSettings, new Object[]{context.getCacheDir().getAbsolutePath()});
            } catch (Throwable t) {
                t.printStackTrace();
                CartyLogger.debug("invoke setAppCacheMaxSize error");
            }
        }
    }
}
