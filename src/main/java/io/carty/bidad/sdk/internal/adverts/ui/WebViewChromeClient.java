package io.carty.bidad.sdk.internal.adverts.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.carty.bidad.sdk.ThreadManager;

public final class WebViewChromeClient extends WebChromeClient {

    public final CTWebViewActivity activity;
    public int progress;

    public WebViewChromeClient(CTWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int p) {
        if (this.activity.progressBar != null) {
            if (p != this.progress) {
                this.progress = p;
                this.activity.progressBar.setProgress(p);
            }

            if (p >= 95) {
                this.activity.progressBar.setVisibility(View.GONE);
            } else {
                this.activity.progressBar.setVisibility(View.VISIBLE);
            }
        }

        if (!this.activity.loadFailed && p == 100) {
            ThreadManager.getInstance().mainHandler.removeCallbacks(this.activity.loadTimeoutTask);
            if (this.activity.loadTimeoutTask != null) {
                ThreadManager.getInstance().mainHandler.postDelayed(this.activity.loadTimeoutTask, 1000L);
            }
        }
    }
}
