package io.carty.bidad.sdk.internal.adverts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.EdgeToEdgeActivity;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.ThreadManager;
import io.carty.bidad.sdk.WebViewConfigurator;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens the URL passed in the intent extras, together with request id, pid and optional context
 * JSON.
 */
public class CTWebViewActivity extends EdgeToEdgeActivity {
    public WebView webView;
    public boolean loaded = false;
    public ProgressBar progressBar;
    public JsonObject contextInfo;
    /**
     * Trackers of the clicks that open this page, put by JumpAction under the request id that
     * arrives as ct_key_request_id; onCreate takes its own out.
     */
    public static final Map<String, AdEventTracker> pendingRequests = new ConcurrentHashMap<>();
    public AdEventTracker reporter;
    public String url;
    /** Every URL the page went through; the tracker's redirect list, so event 580 carries it. */
    public ArrayList<String> urlHistory;
    /** Set once a load failure is reported; no success is reported after it. */
    public boolean loadFailed;
    /** Set once the page counts as opened (event 540 with code 1). */
    public boolean openReported;
    /** Reports the page as opened once loading has been quiet for a second. */
    public Runnable loadTimeoutTask;
    /** Reports the navigation result once the redirects have been quiet for a second. */
    public Runnable redirectStatusTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_sdk_activity_webview);
        String url = null;
        String requestId = null;
        String pid = null;

        Intent intent = this.getIntent();
        if (intent != null) {
            // Malformed extras or context JSON are printed and leave the fields null rather than
            // stopping the activity.
            try {
                url = intent.getStringExtra("ct_key_url");
                requestId = intent.getStringExtra("ct_key_request_id");
                pid = intent.getStringExtra("ct_key_pid");
                String info = intent.getStringExtra("ct_key_context_info");
                if (!TextUtils.isEmpty(info)) {
                    try {
                        contextInfo = JsonParser.parseString(info).getAsJsonObject();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CartyLogger.verbose("onCreate url:" + url + " requestId:" + requestId + " pid:" + pid);
        // With no URL there is nothing to show, so the activity closes at once.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        this.url = url;
        if (!TextUtils.isEmpty(requestId)) {
            this.reporter = pendingRequests.remove(requestId);
        }
        if (this.reporter != null) {
            if (this.reporter.redirectUrls == null) {
                this.reporter.redirectUrls = new ArrayList<>();
            }
            this.urlHistory = this.reporter.redirectUrls;
        } else {
            this.urlHistory = new ArrayList<>();
        }
        if (!this.urlHistory.contains(url)) {
            this.urlHistory.add(url);
        }
        this.loadTimeoutTask = new LoadTimeoutTask(this);
        this.redirectStatusTask = new DelayedStatusTask(this);

        this.progressBar = this.findViewById(R.id.ct_sdk_web_pb);
        this.webView = this.findViewById(R.id.ct_sdk_web_webview);
        // A layout without the WebView also closes the activity.
        if (this.webView == null) {
            finish();
            return;
        }

        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setHorizontalScrollbarOverlay(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setVerticalScrollbarOverlay(false);
        this.webView.requestFocus();
        WebViewConfigurator.configureWebView(this, this.webView);

        this.webView.setWebViewClient(new WebViewActivityClient(this));
        this.webView.setWebChromeClient(new WebViewChromeClient(this));
        this.webView.loadUrl(url);
    }

    /**
     * Runs a second after a link inside the page opened another app: a page that never showed
     * anything (nothing in its history) would stay blank, so the activity closes.
     */
    public final void checkBlankPage() {
        if (isFinishing() || this.webView == null) {
            return;
        }
        String current = this.webView.getUrl();
        if (this.webView.copyBackForwardList().getCurrentItem() == null || TextUtils.isEmpty(current) || "about:blank".equals(current)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        ThreadManager.getInstance().mainHandler.removeCallbacks(this.loadTimeoutTask);
        ThreadManager.getInstance().mainHandler.removeCallbacks(this.redirectStatusTask);
        super.onDestroy();
    }

    /**
     * Back walks the WebView history first and closes only when no history is left.
     */
    public final void onBackPressed() {
        CartyLogger.verbose("onBackPressed");
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
    }
}
