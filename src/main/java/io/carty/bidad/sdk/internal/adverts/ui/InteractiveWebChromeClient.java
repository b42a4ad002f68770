/*
 * Chrome client for the interactive ad's web view: it copies page titles to the title view and
 * reports a successful load once progress reaches 100.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.carty.bidad.sdk.CartyLogger;

public final class InteractiveWebChromeClient extends WebChromeClient {

    public final CTInteractiveActivity activity;

    public InteractiveWebChromeClient(CTInteractiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Empty or null titles are ignored, so the previous title stays on screen.
        if (this.activity.titleView != null && !TextUtils.isEmpty(title)) {
            this.activity.titleView.setText(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Success is reported only once and never after a failure. onPageFinished in the matching
        // web view client sets the same pageLoaded flag, so whichever callback comes first sends
        // result 1.
        if (!this.activity.pageFailed && progress == 100 && !this.activity.pageLoaded) {
            this.activity.pageLoaded = true;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTInteractiveAdActivity", "onWebViewLoadSuccess");
            }
            this.activity.notifyResult(1, "");
        }
    }
}
