/*
 * Opens the target of an ad click. It tries the bid's deep link, then the bid's fallback page,
 * then the click URL, which it routes by scheme to the app market, an MRAID open request, a web
 * page or a deep link. Web pages open in the system browser or in CTWebViewActivity, based on the
 * ad configuration and a global override, and can have their redirects resolved first. Each opener
 * returns whether an activity was started. Market and deep-link attempts are reported to the
 * AdEventTracker when one is given.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import io.carty.bidad.sdk.internal.adverts.ui.CTWebViewActivity;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;
import io.carty.bidad.sdk.openapi.CTGlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class JumpAction {

    /**
     * Returns true once a step starts an activity. url is the click URL, requestId and pid go to the
     * in-app page as request id and pid, and webView matters only for mraid URLs. The click URL is
     * used only when the bid's deeplink and fallback are both absent or fail to open.
     */
    public static boolean handleJumpAction(Context context, String url, String requestId, String pid, CTPayloadInfo.SeatBid.Bid bid, CTAdConfInfo adConf, WebView webView, AdEventTracker adEventTracker) {
        if (context == null) {
            CartyLogger.debug("context is null");
            return false;
        }
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTJumpAction", "onJumpDeepLinkOrFallback");
        }
        boolean opened;
        // A missing bid or ext skips straight to the click URL.
        if (bid != null && bid.getExt() != null) {
            opened = false;
            String deeplink = bid.getExt().getDeeplink();
            String fallback = bid.getExt().getFallback();
            if (!TextUtils.isEmpty(deeplink)) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTJumpAction", "onJumpDeepLinkOrFallback deepLink");
                }
                opened = openDeepLink(context, deeplink, adEventTracker);
            }
            // The fallback page is tried only when the deep link was empty or could not be
            // started.
            if (!opened && !TextUtils.isEmpty(fallback)) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTJumpAction", "onJumpDeepLinkOrFallback fallback");
                }
                opened = openHtmlPage(context, fallback, requestId, pid, adConf, adEventTracker);
            }
        } else {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTJumpAction", "context is null or bidInfo is null or bidInfo.getExt() is null");
            }
            opened = false;
        }
        if (opened) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTJumpAction", "jump deeplink or fallback success");
            }
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTJumpAction", "url is empty");
            }
            return false;
        }
        try {
            if (url.startsWith("market:")) {
                if (CartyLogger.isLogEnabled()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("openMarket url：");
                    sb.append(url);
                    Log.d("CTJumpAction", sb.toString());
                }
                return openMarket(context, url, adEventTracker);
            } else if (url.contains("mraid://open") && (webView instanceof MraidWebView)) {
                if (CartyLogger.isLogEnabled()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("openMraidUrl url：");
                    sb.append(url);
                    Log.d("CTJumpAction", sb.toString());
                }
                return openMraidUrl(context, url, requestId, pid, adConf, (MraidWebView) webView, adEventTracker);
            } else if (url.startsWith("http")) {
                return openHtmlPage(context, url, requestId, pid, adConf, adEventTracker);
            } else {
                return openDeepLink(context, url, adEventTracker);
            }
        } catch (Throwable th) {
            if (CartyLogger.isLogEnabled()) {
                Log.v("CTJumpAction", "onJumpAction:" + th.getMessage());
            }
            // opened is always false here, because a true value already returned above, so an
            // exception during routing reports failure.
            return opened;
        }
    }

    public static boolean openMarket(Context context, String url, AdEventTracker adEventTracker) {
        if (context == null || TextUtils.isEmpty(url)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTJumpAction", "openMarket context is null or url is empty");
            }
            return false;
        }
        boolean opened = false;
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // Adds Intent.FLAG_ACTIVITY_NEW_TASK so the intent can start from a non-Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            opened = startActivity(context, intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (adEventTracker != null) {
            // Reports status 1 when the activity started and 2 when it did not. The second
            // argument is 1 here and 0 in openDeepLink, which separates market opens from deep
            // links.
            adEventTracker.reportDpOpen(opened ? 1 : 2, 1, url);
        }
        return opened;
    }

    public static boolean openMraidUrl(Context context, String url, String requestId, String pid, CTAdConfInfo adConf, MraidWebView mraidWebView, AdEventTracker adEventTracker) {
        if (TextUtils.isEmpty(url)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTJumpAction", "openMraidUrl url is empty");
            }
            return false;
        }
        Uri uri = Uri.parse(url);
        HashMap params = new HashMap();
        // Repeated keys are joined with commas, so url=a&url=b gives "a,b". The values arrive
        // already decoded from the query.
        Iterator it = uri.getQueryParameterNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            params.put(name, TextUtils.join(",", uri.getQueryParameters(name)));
        }
        String target = (String) params.get("url");
        // A url containing "deeplink" opens as a deep link and any other value opens as a page. A
        // missing url makes openHtmlPage return false.
        boolean opened = !TextUtils.isEmpty(target) && target.contains("deeplink") ? openDeepLink(context, target, adEventTracker) : openHtmlPage(context, target, requestId, pid, adConf, adEventTracker);
        // The completion call is injected whether or not the open succeeded.
        if (mraidWebView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("window.mraidbridge.nativeCallComplete(");
            sb.append(JSONObject.quote("open"));
            sb.append(")");
            mraidWebView.injectJavaScript(sb.toString());
        }
        return opened;
    }

    public static boolean openDeepLink(Context context, String url, AdEventTracker adEventTracker) {
        if (context == null || TextUtils.isEmpty(url)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTJumpAction", "openDeepLink context is null or deepLinkUrl is empty or can not open deeplink");
            }
            return false;
        }
        if (CartyLogger.isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("openDeepLink url：");
            sb.append(url);
            Log.d("CTJumpAction", sb.toString());
        }
        boolean opened = false;
        try {
            Intent intent;
            // intent: URIs are parsed with Intent.URI_INTENT_SCHEME. The explicit component and
            // selector are cleared and BROWSABLE is added, so the system resolves the intent like
            // a browser link instead of aiming it at a named component.
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            opened = startActivity(context, intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (adEventTracker != null) {
            adEventTracker.reportDpOpen(opened ? 1 : 2, 0, url);
        }
        return opened;
    }

    public static boolean openHtmlPage(Context context, String url, String requestId, String pid, CTAdConfInfo adConf, AdEventTracker adEventTracker) {
        if (context == null || TextUtils.isEmpty(url)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTJumpAction", "startHtmlActivity context is null or url is empty");
            }
            return false;
        }
        if (CartyLogger.isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("startHtmlActivity url：");
            sb.append(url);
            Log.d("CTJumpAction", sb.toString());
        }
        // Without a configuration, or with clk_res_mode other than 1, the page opens directly
        // without resolving redirects.
        if (adConf == null || adConf.getClk_res_mode() != 1) {
            return startHtmlActivity(context, url, requestId, pid, adConf, adEventTracker);
        }
        // Follow the click redirects first and open the final target.
        ArrayList redirectUrls = new ArrayList();
        // The tracker gets the same list that is handed to the resolver.
        if (adEventTracker != null) {
            adEventTracker.redirectUrls = redirectUrls;
        }
        DeepLinkResolver.resolveWithLoading(url, redirectUrls, resolvedUrl -> {
            String targetUrl = url;
            if (!TextUtils.isEmpty(resolvedUrl) && !TextUtils.equals(targetUrl, resolvedUrl) && !resolvedUrl.toLowerCase().startsWith("http")) {
                boolean openDeepLink = openDeepLink(context, resolvedUrl, adEventTracker);
                if (adEventTracker != null) {
                    adEventTracker.reportClickUrlRedirect(openDeepLink ? 1 : 2);
                }
                return;
            }
            if (!TextUtils.isEmpty(resolvedUrl) && resolvedUrl.toLowerCase().startsWith("http")) {
                targetUrl = resolvedUrl;
            }
            startHtmlActivity(context, targetUrl, requestId, pid, adConf, adEventTracker);
        });
        // Returns true before resolution finishes, so the click counts as handled even if the
        // final open fails.
        return true;
    }

    /**
     * Returns true only when startActivity does not throw. A missing handler or any other error
     * returns false.
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (context != null) {
            try {
                context.startActivity(intent);
                return true;
            } catch (Throwable th) {
                th.printStackTrace();
                return false;
            }
        } else {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTJumpAction", "startActivity context is null or intent is null");
            }
            return false;
        }
    }

    public static boolean startHtmlActivity(Context context, String url, String requestId, String pid, CTAdConfInfo adConf, AdEventTracker adEventTracker) {
        if (context == null || TextUtils.isEmpty(url)) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTJumpAction", "startHtmlActivity context is null or url is empty");
            }
            return false;
        }
        boolean opened = false;
        try {
            // Without a configuration the system browser is the default. With one, brw_mode 0
            // picks the browser and any other value picks the in-app page.
            boolean isSystemBrowser = adConf != null ? adConf.getBrw_mode() == 0 : true;
            // A global setting other than -1 overrides the ad configuration.
            int globalBrowserMode = CTGlobalSettings.getInstance().isSystemBrowser();
            // For example, brw_mode 0 with a global value of 1 opens CTWebViewActivity, while a
            // global 0 forces the browser whatever the ad says.
            if (globalBrowserMode != -1) {
                isSystemBrowser = globalBrowserMode == 0;
            }
            Intent intent = isSystemBrowser ? new Intent("android.intent.action.VIEW", Uri.parse(url)) : null;
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.BROWSABLE");
            } else {
                // Registers the tracker under the same request id that is later sent as
                // ct_key_request_id. A failure to register does not stop the page from opening.
                if (!TextUtils.isEmpty(requestId) && adEventTracker != null) {
                    try {
                        CTWebViewActivity.pendingRequests.put(requestId, adEventTracker);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                intent = new Intent(context, CTWebViewActivity.class);
                // An Activity can start the page in its own task; any other context needs the
                // new-task flag.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("ct_key_url", url);
                // The request id and pid are passed only as a pair; if either one is empty,
                // neither is set.
                if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(pid)) {
                    intent.putExtra("ct_key_request_id", requestId);
                    intent.putExtra("ct_key_pid", pid);
                }
            }
            opened = startActivity(context, intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return opened;
    }
}
