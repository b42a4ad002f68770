/*
 * Web view client for the interactive ad activity. It turns main-frame load errors into a single
 * failure result and page completion into a single success result, using the activity's pageFailed
 * and pageLoaded flags. Navigations to non-http schemes are handed to the market or deep-link
 * opener instead of being loaded in the view.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.JumpAction;
import io.carty.bidad.sdk.CartyLogger;

import java.net.HttpURLConnection;

public final class InteractiveWebViewClient extends WebViewClient {

    public final CTInteractiveActivity activity;

    public InteractiveWebViewClient(CTInteractiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame errors count; pageFailed ensures notifyResult(2) is sent at most once,
        // however many errors arrive.
        if (request != null && request.isForMainFrame() && !this.activity.pageFailed) {
            this.activity.pageFailed = true;
            this.activity.notifyResult(2, "webview load failed");
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (!request.isForMainFrame()) {
            return;
        }
        int code = errorResponse.getStatusCode();
        // Only 404 or any status of 500 and above count as failure, so a 403 main-frame response
        // leaves the page treated as loading normally.
        if ((code == HttpURLConnection.HTTP_NOT_FOUND || code >= HttpURLConnection.HTTP_INTERNAL_ERROR)
                && !this.activity.pageFailed) {
            this.activity.pageFailed = true;
            this.activity.notifyResult(2, "webview load failed");
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // On API 23 and above, failures are handled by the request-based overload, so this
        // deprecated path acts only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        if (!this.activity.pageFailed) {
            this.activity.pageFailed = true;
            this.activity.notifyResult(2, "webview load failed");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTInteractiveAdActivity", "shouldOverrideUrlLoading urlNewString:" + urlNewString);
        }
        AdEventTracker eventTracker = this.activity.eventTracker;

        // Any non-empty URL that does not start with "http" (which also covers "https") is opened
        // outside the view and consumed by returning true. URLs starting with "market:" go to the
        // store opener and all other schemes go to the deep-link opener.
        if (!TextUtils.isEmpty(urlNewString) && !urlNewString.startsWith("http")) {
            if (urlNewString.startsWith("market:")) {
                JumpAction.openMarket(this.activity, urlNewString, eventTracker);
            } else {
                JumpAction.openDeepLink(this.activity, urlNewString, eventTracker);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, urlNewString);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Sends the success result only if no failure and no earlier success were recorded.
        if (!this.activity.pageFailed && !this.activity.pageLoaded) {
            this.activity.pageLoaded = true;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTInteractiveAdActivity", "onWebViewLoadSuccess");
            }
            this.activity.notifyResult(1, "");
        }
    }
}
