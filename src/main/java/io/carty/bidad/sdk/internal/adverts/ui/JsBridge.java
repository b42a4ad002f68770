/*
 * JavaScript bridge exposed to the interactive ad page. A call carries a JSON params string whose
 * "param" value is a link. That link is opened as a market link, a deep link or a browser view
 * intent, with the same scheme split used by the interactive web view client.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.JumpAction;
import io.carty.bidad.sdk.CartyLogger;

import org.json.JSONObject;

public final class JsBridge {

    public final CTInteractiveActivity activity;
    public final AdEventTracker eventTracker;

    public JsBridge(CTInteractiveActivity activity, AdEventTracker eventTracker) {
        this.activity = activity;
        this.eventTracker = eventTracker;
    }

    @JavascriptInterface
    public void asyncInvoke(String plugin, String operation, String callbackId, String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTInteractiveAdActivity", "json" + jsonObject);
                }
                // A missing or empty "param" key leaves nothing to open.
                if (jsonObject.has("param") && !TextUtils.isEmpty(jsonObject.optString("param"))) {
                    String link = jsonObject.optString("param");
                    boolean isDeeplink = false;
                    // Links not starting with "http" go to the market opener when they start with
                    // "market:", and to the deep-link opener otherwise; both mark the link
                    // handled.
                    if (!TextUtils.isEmpty(link) && !link.startsWith("http")) {
                        if (link.startsWith("market:")) {
                            JumpAction.openMarket(activity, link, eventTracker);
                            isDeeplink = true;
                        } else {
                            JumpAction.openDeepLink(activity, link, eventTracker);
                            isDeeplink = true;
                        }
                    }
                    // http and https links open in an external browsable activity; NEW_TASK lets
                    // the start proceed from the activity without relying on its task state.
                    if (!isDeeplink) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        activity.startActivity(intent);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
