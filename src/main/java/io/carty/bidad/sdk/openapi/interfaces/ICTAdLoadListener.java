/*
 * Required load-result callbacks, annotated for the Android main thread: one receives the loaded
 * ad, the other the error.
 */
package io.carty.bidad.sdk.openapi.interfaces;

import androidx.annotation.MainThread;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTBaseAd;

public interface ICTAdLoadListener {

    @MainThread
    void onLoaded(CTBaseAd ad);

    @MainThread
    void onLoadFailed(CTAdError adError);
}
