/*
 * Shared base for full-screen ads that decides readiness and launches the full-screen activity.
 * isReady and showAd both consult the destroyed flag, so an ad reports not ready once a show has
 * started and can be shown only once. showAd hands its state to the activity through a registry
 * record keyed by the ad id, which travels in the intent as requestId.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;

import java.io.File;

public abstract class AbstractAd extends BaseAdImpl {
    public final VastConfig vastConfig;
    public final int adType;

    public AbstractAd(AbstractAdLoader loader, String adId, CTAdRequest adRequest, int adType) {
        super(loader, adId, adRequest);
        this.adType = adType;
        // Taken from the loader's VAST config; its local media file path is checked in
        // isReady.
        this.vastConfig = loader.vastConfig;
    }

    @Override
    public final boolean isReady() {
        if (destroyed.get()) {
            return false;
        }

        boolean expired = AdUtils.isAdExpired(this.bid);
        if (expired) {
            // An expired bid also sends a loss notification with code 3 as a side effect of this
            // check.
            AdTrackingSender.sendLossNotification(this.bid, eventTracker, 3, lossPrice);
        }
        boolean sourceExists = htmlAd;
        if (!sourceExists) {
            VastConfig info = this.vastConfig;
            if (info != null && !TextUtils.isEmpty(info.getMediaFileUrl())) {
                File file = new File(this.vastConfig.getMediaFileUrl());
                sourceExists = file.exists();
            }
        }
        // Example: creativeReady true, not expired, adType 1, htmlAd false and no file at the path
        // gives false with code 20; an expired bid gives code 25 whatever else holds, and adType 0
        // skips the file check.
        boolean ret = creativeReady && !expired && (adType == 0 || sourceExists);
        int errorCode = ret ? 1 : (expired ? 25 : 20);
        AdEventTracker tracker = this.eventTracker;
        if (tracker != null) {
            String logMsg = tracker.adType + " adIsReady code:" + errorCode + tracker.logSuffix;
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", logMsg);
            }
            AdEvent event = tracker.createEvent(300);
            event.setEc(errorCode);
            AdEventTracker.saveEvent(event, tracker.adType);
        }
        return ret;
    }

    public final void showAd(Activity activity) {
        // Only the first call wins the flag; any later call reports error 30001 to the listener
        // and returns.
        if (!destroyed.compareAndSet(false, true)) {
            if (this.listenerHolder != null) {
                this.listenerHolder.notifyShowFailed( new CTAdError(30001, "no ad to show"));
            }
            return;
        }
        if (eventTracker != null) {
            eventTracker.reportShowStart();
        }

        if (this.canShow()) {
            AdShowInfo item = new AdShowInfo();
            item.request = request;
            item.confInfo = adConf;
            item.context = bidResponse == null ? null : bidResponse.getContext();
            item.vastConfig = vastConfig;
            item.bid = this.bid;
            item.eventTracker = this.eventTracker;
            item.adCallback = this.listenerHolder;
            item.muted = this.muted;
            item.adType = this.adType;
            item.htmlAd = this.htmlAd;
            // The activity reads this record back by the same id, so it has to be registered
            // before the intent is started.
            RegistryHolder.registry.map.put(this.adId, item);
            String requestId = this.adId;
            String placementId = this.placementId;
            AdEventTracker tracker = this.eventTracker;
            try {
                Context context = DeviceInfo.getInstance().getContext();
                Intent intent = new Intent(context, CTFullScreenAdActivity.class);
                intent.putExtra("requestId", requestId);
                intent.putExtra("placementId", placementId);
                // FLAG_ACTIVITY_NEW_TASK, needed because the context from DeviceInfo need not be
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            catch (Throwable e) {
                e.printStackTrace();
                if (tracker != null) {
                    try {
                        // A failed launch is reported as show end with code 24 and the exception
                        // message.
                        tracker.reportShowEnd(24, e.getMessage());
                    }
                    catch (Throwable inner) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final VastConfig getAdData() {
        return this.vastConfig;
    }
}
