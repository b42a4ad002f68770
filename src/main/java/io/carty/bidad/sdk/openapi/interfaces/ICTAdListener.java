/*
 * Optional show, show-failure and click callbacks for a displayed ad, plus inherited video
 * callbacks; every default does nothing.
 */
package io.carty.bidad.sdk.openapi.interfaces;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTBaseAd;

public interface ICTAdListener extends ICTVideoListener {

    default void onShown(CTBaseAd ad) {

    }

    default void onShowFailed(CTBaseAd ad, CTAdError adError) {

    }

    default void onClicked(CTBaseAd ad) {

    }
}
