/*
 * Loader for interstitial ads. Once the creative has something to show, it builds the ad object
 * and prepares it before announcing the load.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTInterstitial;

public final class InterstitialAdLoader extends AbstractAdLoader {

  public InterstitialAdLoader(CTAdRequest adRequest) {
    super(adRequest);
  }

  @Override public void doLoad() {
    // Unless the ad is HTML, the load fails with 20007 when the VAST config is null or has
    // neither a video URL nor an end-card URL.
    if (!isHtmlAd &&
        (vastConfig == null ||
            (TextUtils.isEmpty(vastConfig.getVideoUrl())
                && TextUtils.isEmpty(AdUtils.getEndCardUrl(vastConfig)))
        )) {
      reportError(new CTAdError(20007, "vast video is null or download failed"));
      return;
    }
    // The new ad is stored as adImpl, and prepare runs before onAdLoaded so the
    // listener receives a prepared ad.
    adImpl = new InterstitialAd(this, requestId, adRequest);
    adImpl.prepare();
    // The listener is handed the ad's parent object, cast to the public interstitial interface.
    onAdLoaded((ICTInterstitial) ((InterstitialAd) adImpl).parent);
  }

  @Override
  public int getAdType() {
    // Fixed type code for interstitials.
    return 20;
  }

  @Override
  public String getAdLogPrefix() {
    return "ctInterstitial";
  }

}
