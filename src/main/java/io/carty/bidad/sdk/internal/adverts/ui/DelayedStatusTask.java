/*
 * Runnable that reports a web view activity's click-URL redirect result: 2 if the page load has
 * failed, otherwise 1.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import io.carty.bidad.sdk.ThreadManager;

public final class DelayedStatusTask implements Runnable {

    public final CTWebViewActivity activity;

    public DelayedStatusTask(CTWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int result = this.activity.loadFailed ? 2 : 1;
        // Cancels any pending post of the activity's redirectStatusTask before the result is
        // reported.
        ThreadManager.getInstance().mainHandler.removeCallbacks(this.activity.redirectStatusTask);
        if (this.activity.reporter != null) {
            this.activity.reporter.reportClickUrlRedirect(result);
        }
    }
}
