/*
 * Sends a batch of JSON event strings to an event endpoint in one encrypted, gzipped POST. The
 * endpoint is resolved once into ServerUrls.eventApiUrl and reused by later calls. It comes from
 * the open response's event API, or else from a built-in default that depends on a test-mode log
 * flag. Each event is parsed into an EventReport and stamped with its age. The batch is wrapped
 * with a random id, SDK, app and device info and the send time.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.carty.bidad.sdk.internal.network.api.CTEventApi;
import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.internal.network.api.bean.CTAppInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTDeviceInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTSdkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class EventReporter {

    public static void reportEvents(String[] events, HttpCallback callback) {
        // Null or empty input sends nothing.
        if (events == null || events.length == 0) return;
        // eventApiUrl acts as a cache and is resolved only while it is empty.
        if (TextUtils.isEmpty(ServerUrls.eventApiUrl)) {
            CTOpenResponse response = CTOpenManager.getInstance().response;
            // With no open response the host is empty, so the default is used.
            String host = response == null ? "" : response.getEvent_api();
            if (!TextUtils.isEmpty(host)) {
                ServerUrls.eventApiUrl = host;
            } else {
                ServerUrls.eventApiUrl = defaultHost();
            }
        }
        String url = ServerUrls.eventApiUrl;

        final String tag = "CTEventHttpRequest";
        if (CartyLogger.isLogEnabled()) {
            Log.d(tag, tag + " url = " + url);
        }

        StringRequestTask task = new StringRequestTask(url, new EventCallbackWrapper(callback));

        task.encrypted = true;
        task.decryptResponse = true;
        task.method = "POST";

        // Add event reporting parameters
        String params = null;
        try {
            CTEventApi eventApi = new CTEventApi();
            CTSdkInfo sdkInfo = CTSdkInfo.newSdkInfo();
            CTAppInfo appInfo = CTAppInfo.newAppInfo();
            CTDeviceInfo deviceInfo = CTDeviceInfo.newDeviceInfo();
            long ct = System.currentTimeMillis();
            eventApi.setSuuid(UUID.randomUUID().toString());
            eventApi.setSdk(sdkInfo);
            eventApi.setApp(appInfo);
            eventApi.setDevice(deviceInfo);
            eventApi.setTime(ct);

            Gson gson = new Gson();
            ArrayList<AdEvent> eventReports = new ArrayList<>();
            for (String event : events) {
                // Each event has its own try block, so an empty, malformed or null-parsing event
                // is skipped without losing the others.
                try {
                    if (!TextUtils.isEmpty(event)) {
                        AdEvent eventReport = gson.fromJson(event, AdEvent.class);
                        if (eventReport != null) {
                            // dt is the event's age at send time. For example, a ct of 1000 with a
                            // current time of 1500 gives a dt of 500.
                            eventReport.setDt(System.currentTimeMillis() - eventReport.getCt());
                            eventReports.add(eventReport);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            eventApi.setCb(eventReports);
            Gson gsonBody = new Gson();
            params = gsonBody.toJson(eventApi);
            CartyLogger.logLong(tag, tag + " requestParams: " + params);
        } catch (Throwable t) {
            t.printStackTrace();
            // If building the body throws, params stays null and the request is still sent with
            // that null body.
            params = null;
        }

        // The gzip Content-Encoding header makes HttpUrlHelper compress the body.
        task.setBody(params)
                .addHeader("Content-Type", "text/plain; charset=utf-8")
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Content-Encoding", "gzip")
                .execute();
    }

    private static String defaultHost() {
        DeviceInfo.getInstance();
        // Test mode is detected only through LogUtil.isLoggable with this tag.
        if (LogUtil.isLoggable("CartySDKTestMode")) {
            return "http://test.events.example/api/ev";
        }
        return "https://events.example/api/ev";
    }
}
