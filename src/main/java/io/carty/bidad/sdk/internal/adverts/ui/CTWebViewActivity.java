package io.carty.bidad.sdk.internal.adverts.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.EdgeToEdgeActivity;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.WebViewCompat;

import java.lang.reflect.Method;

/**
 * Opens the URL passed in the intent extras, together with request id, pid and optional context
 * JSON.
 */
public class CTWebViewActivity extends EdgeToEdgeActivity {
    public WebView webView;
    public boolean loaded = false;
    public ProgressBar progressBar;
    public JsonObject contextInfo;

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
        WebSettings localWebSettings = this.webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        WebViewCompat.enableAppCache(this, localWebSettings);
        localWebSettings.setAllowFileAccess(false);
        localWebSettings.setBuiltInZoomControls(true);
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setSupportZoom(false);
        localWebSettings.setSavePassword(false);
        localWebSettings.setDatabaseEnabled(true);
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // These names are bridges that older system WebViews inject themselves. Removing them
        // keeps them out of reach of page script.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        if (Build.VERSION.SDK_INT >= 17) {
            localWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        try {
            localWebSettings.setAllowUniversalAccessFromFileURLs(false);
            localWebSettings.setAllowFileAccessFromFileURLs(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                localWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 11) {
            try {
                // Called by reflection, and any failure is ignored, so the zoom buttons stay as
                // they are.
                Method method = WebSettings.class.getDeclaredMethod("setDisplayZoomControls", boolean.class);
                method.setAccessible(true);
                method.invoke(localWebSettings, false);
            } catch (Exception e) {
            }
        }

        this.webView.loadUrl(url);
        this.webView.setWebViewClient(new ClickJumpWebViewClient(this, requestId, pid));
        this.webView.setWebChromeClient(new ProgressWebChromeClient(this));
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
