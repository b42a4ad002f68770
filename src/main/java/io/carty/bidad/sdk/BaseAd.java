/*
 * Base for full-screen ads: it answers whether an ad can be shown and, if it can, launches the
 * full-screen activity. isReady combines the inherited ready flag, bid expiry and, when
 * supportsVideo is false, whether the ad's local file exists. It reports the result as event 300
 * with a code. showAd runs a chain of guards and then packs the ad's state into an AdShowInfo. It
 * stores that in RegistryHolder.registry under adKey and starts CTFullScreenAdActivity with the
 * same key as the requestId extra.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.internal.network.api.CTBidResponse;
import io.carty.bidad.sdk.openapi.CTAdRequest;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAd extends BaseAdImpl {
   public final int adType;
   public final AdData source;
   public final AtomicBoolean showing;
   public BaseAd(BaseAdLoader loader, String id, CTAdRequest request, int adType) {
      super(loader, id, request);
      this.showing = new AtomicBoolean(false);
      this.adType = adType;
      this.source = loader.reportInfo;
   }

   @Override
   public final boolean isReady() {
      // Each isReady call on an expired bid sends a loss notification with reason 3, so repeated
      // polling sends it repeatedly.
      boolean expired = AdUtils.isAdExpired(this.bid);
      if (expired) {
         UrlTrackingHelper.sendLossNotification(this.bid, this.eventSink, 3);
      }

      boolean fileReady;
      // When supportsVideo is true the file check is skipped. Otherwise the AdData must give a
      // non-empty local path that names an existing file.
      if (this.supportsVideo) {
         fileReady = true;
      } else {
         AdData source = this.source;
         String localPath;
         if (source != null && !TextUtils.isEmpty(localPath = source.getLocalPath())) {
            fileReady = (new File(localPath)).exists();
         } else {
            fileReady = false;
         }
      }

      boolean adReady;
      // adType 0 ignores fileReady. For example, adType 1 with a missing file is not ready even
      // when ready is true and the bid has not expired.
      if (this.ready && !expired && (this.adType == 0 || fileReady)) {
         adReady = true;
      } else {
         adReady = false;
      }

      // Codes: 1 ready, 25 expired, 20 any other failure. Expiry is reported ahead of a missing
      // file or an unset ready flag.
      int code;
      if (adReady) {
         code = 1;
      } else if (expired) {
         code = 25;
      } else {
         code = 20;
      }

      AdCallback eventSink = this.eventSink;
      if (eventSink != null) {
         String message = new StringBuilder().append(eventSink.eventTag).append(" adIsReady code:").append(code)
                 .append(eventSink.logSuffix).toString();
         if (CartyLogger.isLogEnabled()) {
            Log.d("CTEvent", message);
         }

         EventReport report = eventSink.createEvent(300);
         report.setCode(code);
         AdCallback.sendEvent(report, eventSink.eventTag);
      }

      return adReady;
   }

   public final void showAd(Activity activity) {
      // A null activity passes this first guard. Each failed guard reports "900" with its own
      // message and returns without launching anything.
      if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
         this.reportError("activity is finish", "900");
      } else if (ActivityLifecycleMonitor.getInstance().isAppToBackground()) {
         this.reportError("appBackground", "900");
      } else if (AdUtils.isAdExpired(this.bid)) {
         this.reportError("ad is expired", "900");
      } else if (this.showing.compareAndSet(false, true)) {
         AdShowInfo showInfo = new AdShowInfo();
         showInfo.request = this.request;
         showInfo.confInfo = this.adConfig;
         CTBidResponse bidResponse = this.bidResponse;
         if (bidResponse != null) {
            showInfo.context = bidResponse.getContext();
         }

         showInfo.vastConfig = this.source;
         showInfo.bid = this.bid;
         showInfo.eventTracker = this.eventSink;
         showInfo.adCallback = this.listenerHolder;
         showInfo.muted = this.muted;
         showInfo.adType = this.adType;
         showInfo.htmlAd = this.supportsVideo;
         // The show info is stored before the activity starts. It is keyed by adKey, the same
         // value sent as the requestId extra.
         RegistryHolder.registry.map.put(this.adKey, showInfo);

         String requestId = this.adKey;
         String placementId = this.placementId;
         Context context = AppEnvironment.getInstance().getContext();
         Intent intent = new Intent(context, CTFullScreenAdActivity.class);
         intent.putExtra("requestId", requestId);
         intent.putExtra("placementId", placementId);
         // NEW_TASK is required because the app context starts the activity, not the Activity
         // passed in.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(intent);
      } else {
         this.reportError("already show ad", "900");
      }
   }

   @Override
   public final AdData getAdItem() {
      return this.source;
   }
}
