/*
 * Forwards an interstitial's close event to the interstitial's listener, if one is set, after the
 * base dispatcher has handled it.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.interstitial.CTInterstitialAdListener;

public final class InterstitialClosedTask extends AdEventDispatcher {
    public final InterstitialAd interstitialAd;

    public InterstitialClosedTask(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void notifyAdClosed() {
        // The base handling runs first; with no listener, nothing else happens.
        super.notifyAdClosed();
        CTInterstitialAdListener listener = this.interstitialAd.adListener;
        if (listener != null) {
            listener.onClosed(this.interstitialAd.baseAd);
        }
    }
}
