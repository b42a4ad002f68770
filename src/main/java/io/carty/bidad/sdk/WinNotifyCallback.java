/*
 * Callback for a win notification request that only logs its URL at info level under CTUrlTracking
 * when logging is on. Codes and responses are ignored.
 */
package io.carty.bidad.sdk;

import android.util.Log;

public final class WinNotifyCallback extends ResultCallback2 {
   public final String url;
   public WinNotifyCallback(String url) {
      super();
      this.url = url;
   }

   @Override
   public final void onFailure(int code, String response) {
      String message = new StringBuilder("sendWinNotification onSuccess url:").append(this.url).toString();
      if (CartyLogger.isLogEnabled()) {
         Log.i("CTUrlTracking", message);
      }

   }

   @Override
   public final void onSuccess(int code, String response) {
      String message = new StringBuilder("sendWinNotification onFailed url:").append(this.url).toString();
      if (CartyLogger.isLogEnabled()) {
         Log.i("CTUrlTracking", message);
      }
   }
}
