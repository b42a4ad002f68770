/*
 * Forwards ad lifecycle events to an ICTAdListener and logs each event as adName plus the event
 * name under logTag. The owner sets the public fields. ad is the object passed back in every
 * listener call, and a null adListener reduces each notify method to logging alone.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdListener;

import java.util.HashMap;

public class AdCallbackDispatcher {
    public CTBaseAd ad;

    public ICTAdListener adListener;

    public String logTag = "";

    public String adName;

    /**
     * Reads the error's code and message for the log line, so ctAdError must be non-null even when
     * no listener is set.
     */
    public final void notifyShowFailed(CTAdError ctAdError) {
        CartyLogger.log(adName + " onAdShowFailed errorCode:" + ctAdError.getErrorCode() + " errorMsg:" + ctAdError.getErrorMsg(), logTag);
        if (adListener != null) {
            adListener.onShowFailed(ad, ctAdError);
        }
    }

    /**
     * Only logs. Unlike the final notify methods, this method and notifyReward can be overridden,
     * and the reward map is not read here.
     */
    public void notifyAdClosed() {
        CartyLogger.log(adName + " onAdClosed", logTag);
    }

    public void notifyReward(HashMap map) {
        CartyLogger.log(adName + " onReward", logTag);
    }

    public final void notifyVideoStart() {
        CartyLogger.log(adName + " onVideoStart", logTag);
        if (adListener != null) {
            adListener.onVideoPlay(ad);
        }
    }

    public final void notifyVideoPause() {
        CartyLogger.log(adName + " onVideoPause", logTag);
        if (adListener != null) {
            adListener.onVideoPause(ad);
        }
    }

    public final void notifyVideoEnd() {
        CartyLogger.log(adName + " onVideoEnd", logTag);
        if (adListener != null) {
            adListener.onVideoComplete(ad);
        }
    }

    public final void notifyVideoMute() {
        CartyLogger.log(adName + " onVideoMute", logTag);
        if (adListener != null) {
            adListener.onVideoMute(ad);
        }
    }

    public final void notifyVideoUnmute() {
        CartyLogger.log(adName + " onVideoUnmute", logTag);
        if (adListener != null) {
            adListener.onVideoUnmute(ad);
        }
    }
}
