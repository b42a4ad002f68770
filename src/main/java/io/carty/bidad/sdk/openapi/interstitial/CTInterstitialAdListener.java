/*
 * Interstitial ad callback type that adds an optional close hook to two inherited listener
 * interfaces.
 */
package io.carty.bidad.sdk.openapi.interstitial;

import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdListener;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdLoadListener;

public interface CTInterstitialAdListener extends ICTAdListener, ICTAdLoadListener {
    /**
     * The body is empty, so implementers override it only if they need it.
     */
    default void onClosed(CTBaseAd ad) {
    }
}
