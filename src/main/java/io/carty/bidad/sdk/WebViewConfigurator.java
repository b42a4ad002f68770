/*
 * Applies one fixed set of WebSettings to an ad WebView: JavaScript, DOM storage and database on,
 * file access off, wide viewport with overview mode, and media that may start without a user
 * gesture. A null WebView is ignored. App cache setup is handed to WebCacheHelper.enableAppCache
 * with the given activity, so a null activity only skips that step. Settings that exist only on
 * some API levels are guarded by SDK_INT checks, try/catch blocks or reflection, so a failure in
 * one step does not stop the rest.
 */
package io.carty.bidad.sdk;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public abstract class WebViewConfigurator {
    public static void configureWebView(final EdgeToEdgeActivity activity, final WebView webView) {
        if (null != webView) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            WebCacheHelper.enableAppCache(activity, webSettings);
            webSettings.setAllowFileAccess(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setSavePassword(false);
            webSettings.setDatabaseEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Drops any Java objects exposed to page script under these three names.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
            // Caught as Throwable, so an error from a missing method on an older platform is
            // printed rather than propagated.
            try {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Looks up setDisplayZoomControls by reflection and calls it with false, which hides
            // the on-screen zoom buttons while built-in zoom stays enabled; any lookup or
            // invocation failure is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    Method declaredMethod = WebSettings.class.getDeclaredMethod("setDisplayZoomControls", new Class<?>[]{Boolean.TYPE});
                    declaredMethod.setAccessible(true);
                    declaredMethod.invoke(webSettings, new Object[]{Boolean.valueOf(false)});
                } catch (Exception e) {
                    // silently suppress
                }
            }
        }
    }
}
