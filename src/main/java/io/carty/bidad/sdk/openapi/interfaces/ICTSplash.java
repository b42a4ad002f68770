/*
 * Public interface for a splash ad: set its callback listener and show it from a given Activity.
 */
package io.carty.bidad.sdk.openapi.interfaces;

import android.app.Activity;

import io.carty.bidad.sdk.openapi.splash.CTSplashAdListener;

public interface ICTSplash extends ICTAd {

    void setSplashAdListener(CTSplashAdListener adListener);

    void showAd(Activity activity);
}
