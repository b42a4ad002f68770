/*
 * A web view for banners with no scrollbars, a transparent background and focus requested.
 * BannerWebViewClient is attached to manage loading and readiness.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.webkit.WebSettings;

public final class BannerWebView extends BaseAdWebView {

    public BannerWebView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        requestFocus();
        this.initialize();
        // An ARGB value of 0 is fully transparent, so the page shows over whatever lies behind the
        // view.
        setBackgroundColor(0);
        setWebViewClient(new BannerWebViewClient(this));
    }

    @Override
    public void stopLoading() {
        // While paused, stopLoading does nothing at all.
        if (paused) {
            return;
        }
        WebSettings settings = getSettings();
        // JavaScript is switched off around the stop and switched back on afterwards. It always
        // ends up enabled, even if it was disabled before.
        settings.setJavaScriptEnabled(false);
        super.stopLoading();
        settings.setJavaScriptEnabled(true);
    }
}
