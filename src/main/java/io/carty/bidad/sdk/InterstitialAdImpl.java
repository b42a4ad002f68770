/*
 * Public interstitial handle. It keeps the app's listener, builds a loader for each request, and
 * forwards showing and the listener to the cached ad once one exists.
 */
package io.carty.bidad.sdk;

import android.app.Activity;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTInterstitial;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitialAdListener;

public final class InterstitialAdImpl extends BaseAdManager implements ICTInterstitial {
  public CTInterstitialAdListener interstitialAdListener;

  public InterstitialAdImpl(CTAdRequest adRequest) {
    super(adRequest);
  }

  @Override public String getLogTag() {
    return "ctInterstitial";
  }

  @Override public MarkerInterface createLoader() {
    // A fresh loader is built on each call, and it carries the current request.
    return new InterstitialAdLoader(request);
  }

  @Override public void notifyLoadedAsync() {
    // The listener is applied again before the base class notifies, so a newly cached ad gets it
    // first.
    setInterstitialAdListener(interstitialAdListener);
    super.notifyLoadedAsync();
  }

  @Override public void setInterstitialAdListener(CTInterstitialAdListener adListener) {
    interstitialAdListener = adListener;
    // The same listener also serves as the base class's load callback, and when an ad is cached it
    // is pushed to that ad.
    loadCallback = adListener;
    if (cachedAd != null) {
      ((InterstitialAd) cachedAd).interstitialAdListener = interstitialAdListener;
      ((InterstitialAd) cachedAd).setAdListener(adListener);
    }
  }

  @Override public void showAd(Activity activity) {
    if (cachedAd != null) {
      ((InterstitialAd) cachedAd).showAd(activity);
    } else if (interstitialAdListener != null) {
      // With no cached ad, showing fails at once with 30001 and an empty CTBaseAd, provided a
      // listener is set.
      interstitialAdListener.onShowFailed(new CTBaseAd(), new CTAdError(30001, "no ad to show"));
    }
  }

  @Override public BaseAdImpl getCachedAd() {
    // A preloaded ad is looked up by placement and bid floor.
    BaseAdImpl baseAd = PreloadManager.getInstance()
        .getPreloadAd(placementId, bidFloor, InterstitialAd.class, "ctInterstitial");
    if (baseAd != null) {
      // A found ad is given this handle's current request before it is returned.
      baseAd.applyRequest(request);
    }
    return baseAd;
  }
}
