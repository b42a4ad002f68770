/*
 * Drives an AdWebView's load lifecycle. Link navigations become click callbacks, and the view is
 * hidden while a page loads. When the pending count returns to zero, onPageLoaded fires once, a
 * viewport meta tag is injected and the view fades in.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AdWebViewClient extends WebViewClient {
    public final AdWebView webView;
    /**
     * In-flight page counter: onPageStarted raises it to at least 1 without stacking, and
     * onPageFinished lowers it by one.
     */
    public int pendingLoads = 0;

    public AdWebViewClient(AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView web, String url) {
        // Returning true keeps the WebView from navigating, so no page start or finish follows and
        // nothing is counted. The URL goes to the listener as a click unless the view is detached.
        ClickTrackingWebView inlineWebView = this.webView;
        if (inlineWebView.loadListener != null && !inlineWebView.detached) {
            inlineWebView.loadListener.onUrlClicked(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView web, String url, Bitmap icon) {
        this.pendingLoads = Math.max(this.pendingLoads, 1);
        this.webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinished(WebView web, String url) {
        int i = this.pendingLoads - 1;
        this.pendingLoads = i;
        // Example: a start sets 1, and the finish makes 0 and fires onPageLoaded. On a later
        // finish that reaches 0 again, hasLoaded is already true, so the method returns before the
        // script and the fade; a nonzero count still runs them.
        if (i == 0) {
            ClickTrackingWebView inlineWebView = this.webView;
            if (inlineWebView.hasLoaded) {
                return;
            }
            inlineWebView.hasLoaded = true;
            if (inlineWebView.loadListener != null) {
                inlineWebView.loadListener.onPageLoaded();
            }
        }
        String jsCode = "javascript:" +
                "var meta = document.querySelector('meta[name=viewport]');" +
                "if (!meta){" +
                    "meta = document.createElement('meta');" +
                    "meta.name = 'viewport'; " +
                    "meta.content = 'width=device-width,user-scalable=no,initial-scale=1,maximum-scale=1';" +
                    "document.getElementsByTagName('head')[0].appendChild(meta);" +
                "}";
        webView.loadUrl(jsCode);
        this.webView.showWithFade();
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true tells Android the renderer loss was handled, so the app process is not
        // killed.
        return true;
    }
}
