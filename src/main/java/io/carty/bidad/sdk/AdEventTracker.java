/*
 * Builds and posts analytics events for one ad request, each stamped with the placement id,
 * request id and open-response context. Every report method starts from createEvent with its own
 * event id, then sets error code, message, timing, coordinates or a JSON ext string as available.
 * It passes the result to saveEvent, which hands it to EventManager. Timing depends on call order:
 * callers set networkStartTime before reportNetworkLoadEnd, and reportShowStart sets the
 * showStartTime that reportCloseAd reads. The preload, redirectUrls and bundleId fields are filled
 * by callers and read into events here.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.internal.network.api.bean.CTPlacementInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdEventTracker {
    public final String placementId;
    public String requestId;
    public final String adType;
    /**
     * Built once in the constructor, so assigning a new requestId later does not change the text
     * appended to log lines.
     */
    public String logSuffix;
    /**
     * Captured from CTOpenManager's response at construction; null if init has produced no
     * response, and later responses are not picked up.
     */
    public JsonObject context;
    /**
     * Set by callers to the millis when the network load began; reportNetworkLoadEnd subtracts it.
     */
    public long networkStartTime = 0;
    public long showStartTime = 0;
    /**
     * Set by callers; several events report it as cf 1 or 0.
     */
    public boolean preload;
    public ArrayList<String> redirectUrls;
    public String bundleId;

    public AdEventTracker(String placementId, String requestId, String adType) {
        this.placementId = placementId;
        this.requestId = requestId;
        this.adType = adType;
        this.logSuffix = " requestId:" + requestId + " placementId:" + placementId;
        CTOpenResponse response = CTOpenManager.getInstance().response;
        this.context = response == null ? null : response.getContext();
    }

    /**
     * Gson serialization happens only when logging is enabled and serves just the debug line; the
     * event is posted regardless.
     */
    public static void saveEvent(EventReport event, String tag) {
        if (CartyLogger.isLogEnabled()) {
            final String json = new Gson().toJson(event);
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent",  tag + " saveEvent:" + json);
            }
        }

        EventManager.getInstance().postEvent(event);
    }

    public final AdEvent createEvent(int eid) {
        AdEvent event = new AdEvent(eid);
        // Every report builds on this, so placement, request id and context are shared by all
        // events from one tracker; requestId is read at call time, not fixed at construction.
        event.setRequestid(requestId);
        CTPlacementInfo placementInfo = new CTPlacementInfo();
        placementInfo.setPlacement_uid(placementId);
        event.setPlacement(placementInfo);
        event.setContext(context);
        return event;
    }

    public final void reportNetworkLoadEnd(int code, String msg) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " networkLoadEnd code:" + code + " msg:" + msg + logSuffix);
        }
        AdEvent event = createEvent(220);
        // Codes of 0 or less are left unset, so code 0 produces an event without ec.
        if (code > 0) {
            event.setEc(code);
        }
        if (!TextUtils.isEmpty(msg)) {
            event.setEmsg(msg);
        }
        event.setRt((int) (System.currentTimeMillis() - networkStartTime));
        saveEvent(event, adType);
    }

    public final void reportDownloadVideoEnd(int code, String msg, long startTime) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " downloadVideoEnd code:" + code + " msg:" + msg + logSuffix);
        }
        AdEvent event = createEvent(250);
        if (code > 0) {
            event.setEc(code);
        }
        if (!TextUtils.isEmpty(msg)) {
            event.setEmsg(msg);
        }
        // A negative startTime means no timing is known, and rt is then left unset.
        if (startTime >= 0) {
            event.setRt((int) (System.currentTimeMillis() - startTime));
        }
        saveEvent(event, adType);
    }

    public final void reportDownloadImageEnd(int code, String msg, int type, long startTime) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " downloadImageEnd code:" + code + " msg:" + msg + " type:" + type + logSuffix);
        }
        AdEvent event = createEvent(270);
        if (code > 0) {
            event.setEc(code);
        }
        if (!TextUtils.isEmpty(msg)) {
            event.setEmsg(msg);
        }
        if (type > 0) {
            event.setImgtype(type);
        }
        if (startTime >= 0) {
            event.setRt((int) (System.currentTimeMillis() - startTime));
        }
        saveEvent(event, adType);
    }

    public final void reportShowStart() {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " showStart" + logSuffix);
        }
        // Recorded before the event is built so reportCloseAd can later report how long the ad was
        // shown.
        showStartTime = System.currentTimeMillis();
        AdEvent event = createEvent(400);
        try {
            // app_state 1 在前台，0 在后台
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_state", ActivityLifecycleMonitor.isAppForeground() ? 1 : 0);
            event.setExt(jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        saveEvent(event, adType);
    }

    public final void reportShowEnd(int code, String msg) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " showEnd code:" + code + logSuffix);
        }
        AdEvent event = createEvent(410);
        if (code > 0) {
            event.setEc(code);
        }
        if (!TextUtils.isEmpty(msg)) {
            event.setEmsg(msg);
        }
        // cf tells whether the load was a preload.
        event.setCf(preload ? 1 : 0);
        saveEvent(event, adType);
    }

    public final void reportClickStart(float xcode, float ycode) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " clickStart x:" + xcode + " y:" + ycode + logSuffix);
        }
        AdEvent event = createEvent(500);
        event.setXcode(xcode);
        event.setYcode(ycode);
        saveEvent(event, adType);
    }

    public final void reportClickEnd(int code, String pageId) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " clickEnd code:" + code + logSuffix);
        }
        AdEvent event = createEvent(510);
        if (code > 0) {
            event.setEc(code);
        }
        if (!TextUtils.isEmpty(pageId)) {
            event.setPageid(pageId);
        }
        event.setCf(preload ? 1 : 0);
        saveEvent(event, adType);
    }

    public final void reportAutoClick(int tag) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " autoClick tag:" + tag + logSuffix);
        }
        // The tag goes into the event's intercept field; no error code or timing is set.
        AdEvent event = createEvent(511);
        event.setInterceptTag(tag);
        saveEvent(event, adType);
    }

    public final void reportOtherClick(float x, float y, String pageId, String modId) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " otherClick x:" + x + " y:" + y + " pageid:" + pageId + " modid:" + modId + logSuffix);
        }
        AdEvent event = createEvent(512);
        event.setXcode(x);
        event.setYcode(y);
        event.setModid(modId);
        event.setPageid(pageId);
        event.setCf(this.preload ? 1 : 0);
        saveEvent(event, adType);
    }

    public final void reportClickUrlRedirect(int count) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " clickUrlRedirect ec:" + count + logSuffix);
        }
        AdEvent event = createEvent(580);
        // ec carries the redirect count rather than an error code.
        event.setEc(count);
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Empty or null URLs are skipped and a null list yields an empty array: redirectUrls
            // ["a", "", "b"] gives ext {"list":["a","b"]}.
            if (redirectUrls != null && !redirectUrls.isEmpty()) {
                for (String url : redirectUrls) {
                    if (!TextUtils.isEmpty(url)) {
                        jsonArray.put(url);
                    }
                }
            }
            jsonObject.put("list", jsonArray);
            event.setExt(jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        saveEvent(event, adType);
    }

    public final void reportCloseAd(float xcode, float ycode) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " closeAd x:" + xcode + " y:" + ycode + logSuffix);
        }
        AdEvent event = createEvent(600);
        event.setXcode(xcode);
        event.setYcode(ycode);
        // Display time is measured from showStartTime, so reportShowStart must have run first for
        // this to be a real duration.
        event.setRt((int) (System.currentTimeMillis() - showStartTime));
        saveEvent(event, adType);
    }

    public final void reportAdLoadEnd(int code, int responseCode, String msg) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " adLoadEnd code:" + code + " msg:" + msg + logSuffix);
        }
        AdEvent event = createEvent(280);
        event.setCf(preload ? 1 : 0);
        if (code > 0) {
            event.setEc(code);
        }
        if (!TextUtils.isEmpty(msg)) {
            event.setEmsg(msg);
        }
        // rt holds the passed responseCode here, not an elapsed time.
        event.setRt(responseCode);
        saveEvent(event, adType);
    }

    public final void reportPageLoadResult(int code, String msg) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " clickJumpSuccess code:" + code + logSuffix);
        }
        AdEvent event = createEvent(540);
        // Unlike the other reports, a code of 0 is kept here; only negative codes are omitted.
        if (code >= 0) {
            event.setEc(code);
        }
        if (!TextUtils.isEmpty(msg)) {
            event.setEmsg(msg);
        }
        saveEvent(event, adType);
    }

    public final void reportDpOpen(int errorCode, int isDeeplink, String deeplink) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", adType + " dpOpen errorCode:" + errorCode + " bundle:" + bundleId + " deeplink:" + deeplink + logSuffix);
        }
        AdEvent event = createEvent(570);
        // ec and cf are always set, even when zero; cf carries isDeeplink as given.
        event.setEc(errorCode);
        event.setCf(isDeeplink);
        try {
            JSONObject jsonObject = new JSONObject();
            // Each key is added only when non-empty, so with neither value the ext is the empty
            // object {}.
            if (!TextUtils.isEmpty(deeplink)) {
                jsonObject.put("deeplink", deeplink);
            }
            if (!TextUtils.isEmpty(bundleId)) {
                jsonObject.put("bundle", bundleId);
            }
            event.setExt(jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        saveEvent(event, adType);
    }

}
