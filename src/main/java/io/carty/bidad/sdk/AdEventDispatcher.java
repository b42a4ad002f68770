/*
 * Routes ad lifecycle events to the caller's listener: each notify method logs the event with
 * adLabel and logTag, then, if adListener is set, calls the matching callback with ad. The fields
 * are public and must be assigned before notifying; show failures go through ICTAdListener, video
 * events through ICTVideoListener.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdListener;
import io.carty.bidad.sdk.openapi.interfaces.ICTVideoListener;

import java.util.HashMap;

public class AdEventDispatcher {

    /**
     * Passed unchanged as the first argument of each listener callback made here.
     */
    public CTBaseAd ad;
    public ICTAdListener adListener;
    public String adLabel;
    public String logTag = "";

    /**
     * Reads the code and message of ctAdError for the log, so it must be non-null even when no
     * listener is set.
     */
    public final void notifyShowFailed(CTAdError ctAdError) {
        CartyLogger.log(adLabel + " onAdShowFailed" + (" errorCode:" + ctAdError.getErrorCode() + " errorMsg:" + ctAdError.getErrorMsg()), this.logTag);
        ICTAdListener iCTAdListener = this.adListener;
        if (iCTAdListener != null) {
            iCTAdListener.onShowFailed(this.ad, ctAdError);
        }
    }

    /**
     * Only logs; this and notifyReward are not final, so a subclass can add listener calls.
     */
    public void notifyAdClosed() {
        CartyLogger.log(adLabel + " onAdClosed", this.logTag);
    }

    /**
     * The hashMap argument is not read here.
     */
    public void notifyReward(HashMap hashMap) {
        CartyLogger.log(adLabel + " onReward", this.logTag);
    }

    public final void notifyVideoStart() {
        CartyLogger.log(adLabel + " onVideoStart", this.logTag);
        // adListener must be null or an ICTVideoListener: null passes the cast and is skipped,
        // while any other type throws ClassCastException at this line; the same holds for the
        // other video methods.
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoPlay(this.ad);
        }
    }

    public final void notifyVideoPause() {
        CartyLogger.log(adLabel + " onVideoPause", this.logTag);
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoPause(this.ad);
        }
    }

    public final void notifyVideoEnd() {
        CartyLogger.log(adLabel + " onVideoEnd", this.logTag);
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoComplete(this.ad);
        }
    }

    public final void notifyVideoMute() {
        CartyLogger.log(adLabel + " onVideoMute", this.logTag);
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoMute(this.ad);
        }
    }

    public final void notifyVideoUnmute() {
        CartyLogger.log(adLabel + " onVideoUnmute", this.logTag);
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoUnmute(this.ad);
        }
    }
}
