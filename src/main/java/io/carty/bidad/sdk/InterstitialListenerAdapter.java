/*
 * Adapts the generic ad dispatcher to interstitials, keeping its close handling and also informing
 * the interstitial's own listener with the ad handle.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.interstitial.CTInterstitialAdListener;

// Forwards the close event to the interstitial ad's listener
public final class InterstitialListenerAdapter extends AdCallbackDispatcher {
    public final InterstitialAd interstitialAd;

    public InterstitialListenerAdapter(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void notifyAdClosed() {
        super.notifyAdClosed();

        // The listener is read when the ad closes, so one set after construction is still used;
        // with none set only the base handling runs.
        CTInterstitialAdListener interstitialAdListener = interstitialAd.interstitialAdListener;
        if (interstitialAdListener != null) {
            interstitialAdListener.onClosed(interstitialAd.baseAd);
        }
    }
}
