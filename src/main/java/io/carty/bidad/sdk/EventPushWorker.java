/*
 * Uploads at most one batch of stored events, and only while the device is online. The batch size
 * is the open response's push length, or 100 when there is no response or the value is not
 * positive. The Pair's second element, a String[], goes to EventReporter, and PushEventCallback
 * receives the Pair with the upload count and limit. On each path that sends nothing (offline,
 * empty batch, exception) this method clears the pusher's pushing flag itself.
 */
package io.carty.bidad.sdk;

import android.util.Log;
import android.util.Pair;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

public final class EventPushWorker {
   public final void pushEvents(ResetFlagCallback callback) {
      if (!DeviceUtils.isNetworkConnected(AppEnvironment.getInstance().getContext())) {
         // Clear the flag before returning so it is not left set with no upload running.
         callback.pusher.pushing.set(false);
         return;
      }

      try {
         CTOpenResponse openResponse = OpenManager.getInstance().openResponse;
         int maxBatchSize;
         if (openResponse != null) {
            maxBatchSize = openResponse.getEventPushlength();
            if (maxBatchSize <= 0) {
               maxBatchSize = 100;
            }
         } else {
            maxBatchSize = 100;
         }

         Pair pendingEvents = EventStoreHelper.getPendingEvents(maxBatchSize);
         // Both halves of the Pair must be non-null before anything is sent. For example, a limit
         // of 100 with 37 stored events uploads 37.
         if (pendingEvents != null && pendingEvents.first != null && pendingEvents.second != null) {
            int uploadCount = ((String[]) pendingEvents.second).length;
            String message = new StringBuilder("pushEvent limit:").append(maxBatchSize)
                    .append(" currentUploadCount:").append(uploadCount).toString();
            if (CartyLogger.isLogEnabled()) {
               Log.i("CTEventPushWorker", message);
            }

            EventReporter.reportEvents((String[]) pendingEvents.second, new PushEventCallback(this, callback, pendingEvents, uploadCount, maxBatchSize));
            return;
         }

         callback.pusher.pushing.set(false);
      } catch (Throwable throwable) {
         throwable.printStackTrace();
         callback.pusher.pushing.set(false);
      }
   }
}
