/*
 * Web view client for the landing-page activity. It tracks load failure and success, records
 * visited URLs, and sends non-http navigations to the market or deep-link opener. It shares state
 * with the activity's delayed tasks through the main handler: loadTimeoutTask reports success 1 s
 * after the page settles, and redirectStatusTask reports the redirect result 1 s after the last
 * http redirect.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.carty.bidad.sdk.JumpAction;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.ThreadManager;

import java.net.HttpURLConnection;

public final class WebViewActivityClient extends WebViewClient {

    public final CTWebViewActivity activity;

    public WebViewActivityClient(CTWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame errors are reported, using the view's current URL.
        if (request != null && request.isForMainFrame()) {
            this.reportLoadFailure(view.getUrl());
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (!request.isForMainFrame()) {
            return;
        }
        int code = errorResponse.getStatusCode();
        // Only 404 and any status of 500 and above count as a failed load; other error codes are
        // ignored.
        if (code == HttpURLConnection.HTTP_NOT_FOUND || code >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
            this.reportLoadFailure(view.getUrl());
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // On API 23 and above the request-based overload handles errors, so this deprecated
        // callback acts only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        this.reportLoadFailure(failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTWebViewActivity", "shouldOverrideUrlLoading urlNewString:" + url);
        }

        // Records each distinct URL once; a duplicate is skipped, and nothing is recorded while
        // urlHistory is null.
        if (this.activity.urlHistory != null && !this.activity.urlHistory.contains(url)) {
            this.activity.urlHistory.add(url);
        }

        // Any scheme other than http or https is consumed here, and the method returns true.
        if (!url.startsWith("http")) {
            boolean intercept;
            if (url.startsWith("market:")) {
                intercept = JumpAction.openMarket(this.activity, url, this.activity.reporter);
            } else {
                intercept = JumpAction.openDeepLink(this.activity, url, this.activity.reporter);
            }

            // When the opener succeeds, the pending timeout task is cancelled and success is
            // reported once through openReported. A blank-page check is scheduled 1 s later.
            if (intercept) {
                ThreadManager.getInstance().mainHandler.removeCallbacks(this.activity.loadTimeoutTask);
                if (!this.activity.openReported) {
                    this.activity.openReported = true;
                    if (this.activity.reporter != null) {
                        this.activity.reporter.reportPageLoadResult(1, this.activity.url);
                    }
                }
                ThreadManager.getInstance().mainHandler.postDelayed(() -> this.activity.checkBlankPage(), 1000L);
            } else {
                // A failed open counts as a load failure for the URL that could not be opened.
                reportLoadFailure(url);
            }

            // The redirect result is sent right away (1 for an opened link, 2 for a failed one),
            // and any pending delayed report is cancelled so it is not sent twice.
            int result = intercept ? 1 : 2;
            ThreadManager.getInstance().mainHandler.removeCallbacks(this.activity.redirectStatusTask);
            if (this.activity.reporter != null) {
                this.activity.reporter.reportClickUrlRedirect(result);
            }
            return true;
        } else {
            // Each http navigation restarts the 1 s redirectStatusTask timer. In a redirect chain
            // only the last hop's timer runs out and sends the result.
            ThreadManager.getInstance().mainHandler.removeCallbacks(this.activity.redirectStatusTask);
            if (this.activity.redirectStatusTask != null) {
                ThreadManager.getInstance().mainHandler.postDelayed(this.activity.redirectStatusTask, 1000L);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Restarts the 1 s success timer on each finish unless the load already failed. A failure
        // during that second makes LoadTimeoutTask skip the report.
        if (!this.activity.loadFailed) {
            ThreadManager.getInstance().mainHandler.removeCallbacks(this.activity.loadTimeoutTask);
            if (this.activity.loadTimeoutTask != null) {
                ThreadManager.getInstance().mainHandler.postDelayed(this.activity.loadTimeoutTask, 1000L);
            }
        }
    }

    /**
     * Sets loadFailed and reports result 2 only on the first failure; later failures are silent.
     */
    public void reportLoadFailure(String url) {
        if (!this.activity.loadFailed) {
            this.activity.loadFailed = true;
            if (this.activity.reporter != null) {
                this.activity.reporter.reportPageLoadResult(2, url);
            }
        }
    }
}
