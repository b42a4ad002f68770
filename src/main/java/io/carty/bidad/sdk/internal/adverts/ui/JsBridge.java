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
    public final AdEventTracker adInfo;

    public JsBridge(CTInteractiveActivity activity, AdEventTracker adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @JavascriptInterface
    public void asyncInvoke(String plugin, String operation, String callbackId, String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTInteractiveAdActivity", "json" + jsonObject);
                }
                if (jsonObject.has("param") && !TextUtils.isEmpty(jsonObject.optString("param"))) {
                    String str = jsonObject.optString("param");
                    boolean isDeeplink = false;
                    if (!TextUtils.isEmpty(str) && !str.startsWith("http")) {
                        if (str.startsWith("market:")) {
                            JumpAction.openMarket(activity, str, adInfo);
                            isDeeplink = true;
                        } else {
                            JumpAction.openDeepLink(activity, str, adInfo);
                            isDeeplink = true;
                        }
                    }
                    if (!isDeeplink) {
                        Intent it = new Intent("android.intent.action.VIEW", Uri.parse(str));
                        it.addFlags(268435456);
                        it.addCategory("android.intent.category.BROWSABLE");
                        activity.startActivity(it);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
