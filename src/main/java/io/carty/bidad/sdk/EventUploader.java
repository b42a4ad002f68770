/*
 * Sends one batch of cached events for an EventPushCallback. Without a network connection it
 * clears the manager's pushing flag and stops. Otherwise it sizes the batch from the server's
 * event_pushlength, loads that many cached pairs from SdkStore and passes the payload array to
 * EventReporter. The EventUploadCallback it creates clears the flag and deletes the sent events
 * when the report completes.
 */
package io.carty.bidad.sdk;

import android.util.Log;
import android.util.Pair;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

public final class EventUploader {
    public final void pushEvents(EventPushCallback pushTask) {
        if (!DeviceUtils.isNetworkConnected(DeviceInfo.getInstance().getContext())) {
            pushTask.manager.pushing.set(false);
            return;
        }
        try {
            int uploadLimit;
            CTOpenResponse openResponse = CTOpenManager.getInstance().response;
            if (openResponse != null) {
                int event_pushlength = openResponse.getEvent_pushlength();
                // A zero, negative or missing event_pushlength falls back to 100. A value of 50
                // requests batches of 50.
                if (event_pushlength <= 0) {
                    uploadLimit = 100;
                } else {
                    uploadLimit = event_pushlength;
                }
            } else {
                uploadLimit = 100;
            }
            Pair events = SdkStore.loadCachedPairs(uploadLimit);
            // An empty or incomplete load means there is nothing to send, so the flag is cleared
            // here instead of in the callback.
            if (events != null && events.first != null && events.second != null) {
                int currentUploadCount = ((String[]) events.second).length;
                String logMessage = "pushEvent limit:" + uploadLimit + " currentUploadCount:" + currentUploadCount;
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTEventPushWorker", logMessage);
                }
                EventReporter.reportEvents((String[]) events.second, new EventUploadCallback(this, pushTask, events, currentUploadCount, uploadLimit));
                return;
            }
            pushTask.manager.pushing.set(false);
        } catch (Throwable e) {
            e.printStackTrace();
            pushTask.manager.pushing.set(false);
        }
    }
}
