/*
 * Drives a banner web view's load cycle. Every navigation the page tries is blocked and its URL is
 * passed to the view's listener through onJump. A page start hides the view. When the loads in
 * flight first drop to zero, the view is marked ready and the listener's onLoaded fires. After a
 * finish that does not return early, a viewport script is injected and notifyReady is called. The
 * listener and the stopped and ready flags are shared with BannerWebView.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BannerWebViewClient extends WebViewClient {
    /**
     * Count of page loads in flight, raised by page starts and lowered by each page finish.
     */
    public int loadCount = 0;
    public final BaseAdWebView webView;

    public BannerWebViewClient(BaseAdWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebPageListener listener = webView.listener;
        if (listener != null && !webView.stopped) {
            listener.onJump(url);
        }
        // Returning true cancels the navigation, so the WebView stays on the loaded page, no page
        // start or finish follows (nothing is counted), and only the listener learns the URL.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Keeps the count at least 1 once a page starts. For example, 0 becomes 1 here, and the
        // matching finish brings it back to 0 and sends the notification.
        loadCount = Math.max(loadCount, 1);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Notification happens only when the count reaches exactly zero. Extra finishes push it
        // below zero and send nothing.
        boolean needNotify = (--loadCount) == 0;
        if (needNotify) {
            // The ready flag makes onLoaded fire once. This early return also skips the viewport
            // script and notifyReady on later zero counts.
            if (webView.ready) {
                return;
            }
            webView.ready = true;
            WebPageListener listener = webView.listener;
            if (listener != null) {
                listener.onLoaded();
            }
        }
        // Adds a viewport meta tag when the page has none
        String setScaleJS =
                "var meta = document.querySelector('meta[name=viewport]');" +
                        "if (!meta){" +
                        "meta = document.createElement('meta');" +
                        "meta.name = 'viewport'; " +
                        "meta.content = 'width=device-width,user-scalable=no,initial-scale=1,maximum-scale=1';" +
                        "document.getElementsByTagName('head')[0].appendChild(meta);" +
                        "}";
        webView.loadUrl("javascript:" + setScaleJS);
        webView.notifyReady();
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true tells the WebView the crash of its render process was handled, so the app
        // process is not ended with it.
        return true;
    }
}
