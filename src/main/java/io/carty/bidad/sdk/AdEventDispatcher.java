package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdListener;
import io.carty.bidad.sdk.openapi.interfaces.ICTVideoListener;

import java.util.HashMap;

/**
 * Logs each ad lifecycle event with adLabel and logTag, then forwards it to the listener if one is
 * set.
 */
public class AdEventDispatcher {

    public CTBaseAd ad;
    public ICTAdListener adListener;
    public String adLabel;
    public String logTag = "";

    public final void notifyShowFailed(CTAdError ctAdError) {
        // ctAdError must be non-null, because it is dereferenced for the log line before the
        // listener is called.
        CartyLog.logPair(adLabel + " onAdShowFailed" + (" errorCode:" + ctAdError.getErrorCode() + " errorMsg:" + ctAdError.getErrorMsg()), this.logTag);
        ICTAdListener iCTAdListener = this.adListener;
        if (iCTAdListener != null) {
            iCTAdListener.onShowFailed(this.ad, ctAdError);
        }
    }

    /**
     * Close and reward are only logged here. These methods are not final, so a subclass can
     * forward them.
     */
    public void notifyAdClosed() {
        CartyLog.logPair(adLabel + " onAdClosed", this.logTag);
    }

    public void notifyReward(HashMap hashMap) {
        CartyLog.logPair(adLabel + " onReward", this.logTag);
    }

    public final void notifyVideoStart() {
        CartyLog.logPair(adLabel + " onVideoStart", this.logTag);
        // A null listener passes the cast and is skipped. A non-null listener that is not an
        // ICTVideoListener throws ClassCastException here.
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoPlay(this.ad);
        }
    }

    public final void notifyVideoPause() {
        CartyLog.logPair(adLabel + " onVideoPause", this.logTag);
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoPause(this.ad);
        }
    }

    public final void notifyVideoEnd() {
        CartyLog.logPair(adLabel + " onVideoEnd", this.logTag);
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoComplete(this.ad);
        }
    }

    public final void notifyVideoMute() {
        CartyLog.logPair(adLabel + " onVideoMute", this.logTag);
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoMute(this.ad);
        }
    }

    public final void notifyVideoUnmute() {
        CartyLog.logPair(adLabel + " onVideoUnmute", this.logTag);
        ICTVideoListener iCTVideoListener = (ICTVideoListener) this.adListener;
        if (iCTVideoListener != null) {
            iCTVideoListener.onVideoUnmute(this.ad);
        }
    }
}
