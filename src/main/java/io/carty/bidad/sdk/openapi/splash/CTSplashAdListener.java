/*
 * Splash ad callback type that adds an optional close hook to two inherited listener interfaces.
 */
package io.carty.bidad.sdk.openapi.splash;

import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdListener;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdLoadListener;

public interface CTSplashAdListener extends ICTAdListener, ICTAdLoadListener {
    /**
     * The default does nothing.
     */
    default void onClosed(CTBaseAd ad) {
    }
}
