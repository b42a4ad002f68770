/*
 * Interstitial ad built on the shared ad base with ad type 20. It keeps its own listener and hands
 * it to the base through setAdListener, both when the listener is set and when the ad is prepared.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTInterstitial;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitialAdListener;

/**
 * Interstitial ad; passes its listener on to the shared ad lifecycle.
 */
public final class InterstitialAd extends AbstractAd implements ICTInterstitial {
    public CTInterstitialAdListener interstitialAdListener;

    public InterstitialAd(InterstitialAdLoader loader,
                          String placementId,
                          CTAdRequest request) {
        super(loader, placementId, request, 0);
        this.parent = this;
    }

    @Override
    public final void onPrepare() {
        // The adapter is created only once, and the stored listener is then passed again so that a
        // listener set before preparation reaches the new adapter.
        if (listenerHolder == null) {
            listenerHolder = new InterstitialListenerAdapter(this);
            setAdListener(interstitialAdListener);
        }
    }

    @Override
    public final int getAdType() {
        return 20;
    }

    @Override
    public final void setInterstitialAdListener(CTInterstitialAdListener listener) {
        this.interstitialAdListener = listener;
        setAdListener(listener);
    }
}
