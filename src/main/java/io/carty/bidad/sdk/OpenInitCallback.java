/*
 * Handles the result of the SDK's init request and records it as event 120. A response body
 * arriving in onSuccess is parsed with Gson into CTOpenResponse. On success it is stored on the
 * CTOpenManager, cached in prefs and reported. A parse failure goes to onError, which reports a
 * failed init. Both paths end by handing preloadPlacements to ThreadManager, so each placement
 * registered with PreloadManager is asked to preload once init has finished.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

import java.util.HashMap;
import java.util.Set;

/**
 * 初始化API回调
 */
public final class OpenInitCallback extends HttpCallback {

    public final CTOpenManager openManager;
    /**
     * Wall-clock millis when the init request began; both callbacks subtract it from the current
     * time to fill the event's rt field, truncated to int.
     */
    public final long startTime;

    public OpenInitCallback(CTOpenManager openManager, long startTime) {
        this.openManager = openManager;
        this.startTime = startTime;
    }

    @Override
    public final void onSuccess(int responseCode, String response) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTOpenManager", "init success, responseCode: " + responseCode + ", response: " + response);
        }
        CTOpenResponse openResponse = null;
        // A malformed body or any Gson failure leaves openResponse null, which routes to onError
        // below.
        try {
            openResponse = new Gson().fromJson(response, CTOpenResponse.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (openResponse != null) {
            openManager.response = openResponse;
            ServerUrls.bidApiUrl = null;
            ServerUrls.eventApiUrl = null;
            ServerUrls.rewardCallbackUrl = null;
            ServerUrls.privacyPolicyUrl = null;
            PrefsManager.getInstance().putString("key_ct_open_response", response);
            CartyLogger.logLong("CTOpenManager", "server response:" + response);
            // The manager's state is always 1 once a body parses, even when the server code is
            // non-zero; only the local copy becomes 2, so ec and cf can differ: code 5 gives ec 2,
            // emsg "code:5", cf 1, while code 0 gives ec 1 and no emsg.
            int state = 1;
            openManager.state = state;

            String msg = "";
            int code = openResponse.getCode();
            if (code != 0) {
                state = 2;
                msg = "code:" + code;
            }
            int duration = (int)(System.currentTimeMillis() - startTime);
            int openState = openManager.state;
            AdEvent event = new AdEvent(120);
            if (state > 0) {
                event.setEc(state);
            }
            if (!TextUtils.isEmpty(msg)) {
                event.setEmsg(msg);
            }
            event.setRt(duration);
            event.setCf(openState);
            CTOpenResponse currentResponse = CTOpenManager.getInstance().response;
            event.setContext(currentResponse == null ? null : currentResponse.getContext());
            AdEventTracker.saveEvent(event, "");
        } else {
            onError(responseCode, "response parse error");
            return;
        }
        schedulePreload();
    }

    @Override
    public final void onError(int code, String msg) {
        if (CartyLogger.isLogEnabled()) {
            Log.e("CTOpenManager", "init failed, code: " + code + ", msg: " + msg);
        }
        int duration = (int)(System.currentTimeMillis() - startTime);
        // A failed init always reports ec 2 with the code and message joined into emsg, and cf
        // carries whatever state the manager already holds.
        String emsg = "code:" + code + " msg:" + msg;
        int openState = openManager.state;
        AdEvent event = new AdEvent(120);
        event.setEc(2);
        if (!TextUtils.isEmpty(emsg)) {
            event.setEmsg(emsg);
        }
        event.setRt(duration);
        event.setCf(openState);
        CTOpenResponse response = CTOpenManager.getInstance().response;
        event.setContext(response == null ? null : response.getContext());
        AdEventTracker.saveEvent(event, "");
        schedulePreload();
    }

    public static void preloadPlacements() {
        PreloadManager preloadManager = PreloadManager.getInstance();
        // Code synchronizing on the same PreloadManager waits until every placement has been asked
        // to preload; a throwable from one preload stops the rest of the loop.
        synchronized (preloadManager) {
            HashMap placements = preloadManager.adTypes;
            if (placements != null && !placements.isEmpty()) {
                try {
                    for (String placementId : (Set<String>) preloadManager.adTypes.keySet()) {
                        // A placement stored without a type is preloaded with type 0.
                        Integer type = (Integer) preloadManager.adTypes.get(placementId);
                        preloadManager.preloadByType(type == null ? 0 : type, placementId);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (CartyLogger.isLogEnabled()) {
                Log.i("CTPreloadManager", "preload placements is empty");
            }
        }
    }

    public static void schedulePreload() {
        // Runs on the main thread rather than on the thread that delivered the callback.
        ThreadManager.getInstance().runOnMainThread(OpenInitCallback::preloadPlacements);
    }

}
