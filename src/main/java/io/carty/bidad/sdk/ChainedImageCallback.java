/*
 * Wraps an ImageLoadCallback so that each image load outcome is first reported to an
 * AdEventTracker with the image type and start time, then forwarded unchanged to the next
 * callback. Either the tracker or the next callback may be null and is then skipped.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;

public final class ChainedImageCallback implements ImageLoadCallback {
   public final AdEventTracker tracker;
   public final int type;
   public final long startTime;
   public final ImageLoadCallback next;

   public ChainedImageCallback(AdEventTracker tracker, int type, long startTime, ImageLoadCallback next) {
      this.tracker = tracker;
      this.type = type;
      this.startTime = startTime;
      this.next = next;
   }

   @Override
   public final void onBitmapLoaded(String url, Bitmap bm, boolean isCache) {
      if (this.tracker != null) {
         AdEventTracker callback = this.tracker;
         int result;
         // A cache hit reports code 2001 and a network load reports 1, both with a null message.
         if (isCache) {
            result = 2001;
         } else {
            result = 1;
         }

         callback.reportDownloadImageEnd(result, (String)null, this.type, this.startTime);
      }

      if (this.next != null) {
         this.next.onBitmapLoaded(url, bm, isCache);
      }

   }

   @Override
   public final void onLoadError(String url, int errorCode, String errorMsg) {
      if (this.tracker != null) {
         // On error the loader's own code and message are reported as the result.
         this.tracker.reportDownloadImageEnd(errorCode, errorMsg, this.type, this.startTime);
      }

      if (this.next != null) {
         this.next.onLoadError(url, errorCode, errorMsg);
      }

   }
}
