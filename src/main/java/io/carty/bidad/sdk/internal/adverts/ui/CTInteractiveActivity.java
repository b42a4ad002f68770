package io.carty.bidad.sdk.internal.adverts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.EdgeToEdgeActivity;
import io.carty.bidad.sdk.EventReport;
import io.carty.bidad.sdk.InteractiveAdHolder;
import io.carty.bidad.sdk.InteractiveAdNotifier;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.openapi.interactive.CTInteractiveAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an interactive ad page. CTInteractive stores the ad's holder (page URL, listener, tracker)
 * in pendingInfos under a request id and passes that id as the "key_request_id" extra; the holder
 * is taken out once. The page runs in a web view with InteractiveWebViewClient and
 * InteractiveWebChromeClient, which call notifyResult once with 1 (loaded) or 2 (failed), and
 * with JsBridge registered under JS_BRIDGE_NAME. Leaving the page reports the close and calls
 * onAdClosed, unless the page failed to open.
 */
public class CTInteractiveActivity extends EdgeToEdgeActivity {
    public static final Map<String, InteractiveAdHolder> pendingInfos = new HashMap<>();
    /**
     * Name of the page's JavaScript object: window.JsBridge.asyncInvoke(plugin, operation,
     * callbackId, paramsJson).
     */
    public static final String JS_BRIDGE_NAME = "JsBridge";

    public InteractiveAdHolder holder;
    public AdEventTracker eventTracker;
    public WebView webView;
    public TextView titleView;
    public ProgressBar progressBar;
    public boolean pageLoaded;
    public boolean pageFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String requestId = intent == null ? null : intent.getStringExtra("key_request_id");
        if (!TextUtils.isEmpty(requestId)) {
            synchronized (pendingInfos) {
                holder = pendingInfos.remove(requestId);
            }
        }
        // Without a holder or a URL there is nothing to show.
        if (holder == null || TextUtils.isEmpty(holder.url)) {
            CartyLogger.verbose("CTInteractiveActivity no ad for requestId:" + requestId);
            finish();
            return;
        }
        eventTracker = holder.tracker;
        setContentView(R.layout.ct_sdk_activity_interactive);
        titleView = findViewById(R.id.ct_sdk_interactive_title_tv);
        progressBar = findViewById(R.id.ct_sdk_interactive_pb);
        webView = findViewById(R.id.ct_sdk_interactive_webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new InteractiveWebViewClient(this));
        webView.setWebChromeClient(new InteractiveWebChromeClient(this));
        webView.addJavascriptInterface(new JsBridge(this, eventTracker), JS_BRIDGE_NAME);
        CartyLogger.verbose("CTInteractiveActivity load url:" + holder.url);
        webView.loadUrl(holder.url);
    }

    /**
     * Reports the page's open result (event 910) and tells the listener: 1 calls onAdOpen, any
     * other result calls onAdOpenFailed with that code and closes the page.
     */
    public void notifyResult(int result, String msg) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (result != 1) {
            InteractiveAdNotifier notifier = new InteractiveAdNotifier();
            notifier.listener = holder.listener;
            notifier.tracker = eventTracker;
            notifier.notifyOpenFailed(result, msg);
            finish();
            return;
        }
        if (eventTracker != null) {
            EventReport event = eventTracker.createEvent(910);
            event.setEc(result);
            event.setRt((int) (System.currentTimeMillis() - eventTracker.networkStartTime));
            AdEventTracker.saveEvent(event, eventTracker.adType);
            eventTracker.showStartTime = System.currentTimeMillis();
        }
        CTInteractiveAdListener listener = holder.listener;
        if (listener != null) {
            listener.onAdOpen();
        }
    }

    /**
     * Back walks the page history first and closes only when no history is left.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeJavascriptInterface(JS_BRIDGE_NAME);
            webView.destroy();
            webView = null;
        }
        if (holder == null || pageFailed) {
            return;
        }
        if (eventTracker != null) {
            eventTracker.reportCloseAd(0f, 0f);
        }
        if (holder.listener != null) {
            holder.listener.onAdClosed();
        }
    }
}
