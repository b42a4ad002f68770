package io.carty.bidad.sdk.internal.adverts.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import io.carty.bidad.sdk.AdCallback;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.TrackEvent;
import io.carty.bidad.sdk.internal.network.api.bean.CTPlacementInfo;

/**
 * Counts overlapping page loads so that a redirect chain reports the click jump once, after the
 * last page finishes.
 */
public final class ClickJumpWebViewClient extends WebViewClient {

    public final String requestId;
    public final String placementId;
    public final CTWebViewActivity activity;

    // Number of page loads still in progress; the jump is reported once it drops to zero.
    public int pendingLoads = 0;

    public ClickJumpWebViewClient(CTWebViewActivity activity, String requestId, String placementId) {
        this.activity = activity;
        this.requestId = requestId;
        this.placementId = placementId;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Each overridden URL adds one pending load. The default super result is false, so the
        // WebView still loads it itself.
        pendingLoads++;
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A started page is one load, whether it came from loadUrl or from overrides before it
        // (a redirect chain shows only its last page), so its finish brings the count to zero.
        pendingLoads = 1;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        pendingLoads--;
        if (pendingLoads == 0) {
            // activity.loaded limits the success event to once per activity, even if later
            // navigations bring the count back to zero.
            if (!activity.loaded) {
                activity.loaded = true;
                // Without both ids nothing is reported, but loaded is still set.
                if (requestId != null && placementId != null) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTEvent", "clickJumpSuccess requestId:" + requestId + " pid:" + placementId + " errorCode:1");
                    }
                    TrackEvent event = new TrackEvent(540);
                    event.setRequestId(requestId);
                    event.setContextInfo(activity.contextInfo);
                    CTPlacementInfo placementInfo = new CTPlacementInfo();
                    placementInfo.setPlacementId(placementId);
                    event.setPlacementInfo(placementInfo);
                    event.setErrorCode(1);
                    AdCallback.report(event, "");
                }
            }
        }
    }
}
