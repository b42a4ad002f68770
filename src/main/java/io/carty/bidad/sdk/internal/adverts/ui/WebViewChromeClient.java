/*
 * Chrome client for the landing-page activity: it mirrors load progress on the progress bar and,
 * at 100 %, restarts the same 1 s success timer used by onPageFinished.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.carty.bidad.sdk.ThreadManager;

public final class WebViewChromeClient extends WebChromeClient {

    public final CTWebViewActivity activity;
    /**
     * Last progress value pushed to the bar; starts at 0, so a first value of 0 sets nothing on
     * the bar.
     */
    public int progress;

    public WebViewChromeClient(CTWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.activity.progressBar != null) {
            if (newProgress != this.progress) {
                this.progress = newProgress;
                this.activity.progressBar.setProgress(newProgress);
            }

            // The bar hides from 95 % up and reappears below that, for example when a new
            // navigation starts.
            if (newProgress >= 95) {
                this.activity.progressBar.setVisibility(View.GONE);
            } else {
                this.activity.progressBar.setVisibility(View.VISIBLE);
            }
        }

        // Restarts the shared loadTimeoutTask timer, so success is reported 1 s after the later of
        // this callback and onPageFinished.
        if (!this.activity.loadFailed && newProgress == 100) {
            ThreadManager.getInstance().mainHandler.removeCallbacks(this.activity.loadTimeoutTask);
            if (this.activity.loadTimeoutTask != null) {
                ThreadManager.getInstance().mainHandler.postDelayed(this.activity.loadTimeoutTask, 1000L);
            }
        }
    }
}
