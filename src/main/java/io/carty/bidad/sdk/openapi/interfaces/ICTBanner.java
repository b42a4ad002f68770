/*
 * Banner ad contract: attach a banner listener and destroy the ad.
 */
package io.carty.bidad.sdk.openapi.interfaces;

import io.carty.bidad.sdk.openapi.banner.CTBannerAdListener;

public interface ICTBanner extends ICTAd {

    void setBannerAdListener(CTBannerAdListener adListener);

    void destroy();
}
