/*
 * Static WebView setup helpers that gate each setting on the running API level, enabling
 * third-party cookies on Lollipop and later and turning on the legacy app cache through reflection
 * below Android 13.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

/**
 * 兼容不同 Android 版本的设置工具，
 * 确保在旧系统与新系统上都能兼容配置 WebView。
 */
public abstract class WebViewCompat {

    /**
     * Sdk >= 21, enable webview third party cookies
     *
     * @param webView webview instance
     */
    public static void enableThirdPartyCookies(BaseAdWebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies exists only from API 21; on older versions the call is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Sdk Lt 33 enable app cache
     *
     * @param ctx      context
     * @param settings webview setting
     */
    public static void enableAppCache(Context ctx, WebSettings settings) {
        // From API 33 the app cache methods are absent from WebSettings, so the method returns
        // before any reflection.
        if (ctx == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        try {
            // Each setter is looked up separately, so one missing method does not stop the others.
            Method setAppCacheEnabled = WebSettings.class.getMethod("setAppCacheEnabled", boolean.class);
            setAppCacheEnabled.invoke(settings, true);
        } catch (Throwable e) {
            e.printStackTrace();
            CartyLogger.debug("invoke setAppCacheEnabled error");
        }
        try {
            Method setAppCacheMaxSize = WebSettings.class.getMethod("setAppCacheMaxSize", long.class);
            // 1048576 bytes is 1 MiB.
            setAppCacheMaxSize.invoke(settings, 1048576);
        } catch (Throwable e) {
            e.printStackTrace();
            CartyLogger.debug("invoke setAppCacheMaxSize error");
        }
        try {
            Method setAppCachePath = WebSettings.class.getMethod("setAppCachePath", String.class);
            // The path is the context's internal cache directory, which is why a null context
            // returns early.
            setAppCachePath.invoke(settings, ctx.getCacheDir().getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
            CartyLogger.debug("invoke setAppCacheMaxSize error");
        }
    }
}
