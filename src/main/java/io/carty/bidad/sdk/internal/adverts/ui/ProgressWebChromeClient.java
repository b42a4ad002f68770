/*
 * Mirrors a WebView's loading progress onto the hosting activity's progress bar, hiding the bar at
 * 95 or above and showing it below that.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public final class ProgressWebChromeClient extends WebChromeClient {

    public final CTWebViewActivity activity;

    /**
     * This is the last value written to the bar and starts at 0, so a first report of 0 skips
     * setProgress.
     */
    public int lastProgress = 0;

    public ProgressWebChromeClient(CTWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        ProgressBar progressBar = activity.progressBar;
        if (progressBar != null) {
            if (newProgress != lastProgress) {
                lastProgress = newProgress;
                progressBar.setProgress(newProgress);
            }
            // Visibility is set on every callback, even when the value has not changed, so a
            // report of 100 makes the bar INVISIBLE.
            if (newProgress >= 95) {
                activity.progressBar.setVisibility(View.INVISIBLE);
            } else {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
