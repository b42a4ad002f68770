/*
 * Public interface for an interstitial ad: set its callback listener and show it from a given
 * Activity.
 */
package io.carty.bidad.sdk.openapi.interfaces;

import android.app.Activity;

import io.carty.bidad.sdk.openapi.interstitial.CTInterstitialAdListener;

public interface ICTInterstitial extends ICTAd {

    void setInterstitialAdListener(CTInterstitialAdListener adListener);

    void showAd(Activity activity);
}
