/*
 * WebView for ad HTML with scrollbars off, a transparent background and focus requested, bound to
 * an AdWebViewClient that reports clicks and load completion.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;

public final class AdWebView extends ClickTrackingWebView {
    public AdWebView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        requestFocus();
        configureSettings();
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new AdWebViewClient(this));
    }

    @Override
    public void stopLoading() {
        // After destroy nothing is stopped. JavaScript is switched back on afterwards so that
        // later javascript: loads, such as the viewport script, still run.
        if (super.destroyed) {
            return;
        }
        // JavaScript is switched off while the load is stopped
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(false);
        super.stopLoading();
        settings.setJavaScriptEnabled(true);
    }
}
