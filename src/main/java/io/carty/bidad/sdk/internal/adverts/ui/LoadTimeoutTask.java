/*
 * Delayed task that reports a successful page load for a web view activity, unless the load has
 * failed or success was already reported.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import io.carty.bidad.sdk.ThreadManager;

public final class LoadTimeoutTask implements Runnable {

    public final CTWebViewActivity activity;

    public LoadTimeoutTask(CTWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.loadFailed) {
            // Removes any other pending post of this same task, so a duplicate scheduled run is
            // dropped.
            ThreadManager.getInstance().mainHandler.removeCallbacks(this.activity.loadTimeoutTask);
            // openReported keeps reportPageLoadResult(1) to a single call, shared with the
            // deep-link path in WebViewActivityClient.
            if (!this.activity.openReported) {
                this.activity.openReported = true;
                if (this.activity.reporter != null) {
                    this.activity.reporter.reportPageLoadResult(1, this.activity.url);
                }
            }
        }
    }
}
