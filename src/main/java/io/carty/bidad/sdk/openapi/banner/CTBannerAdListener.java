/*
 * Listener for banner ads, joining show, click and video callbacks with load results, plus an
 * optional close callback.
 */
package io.carty.bidad.sdk.openapi.banner;

import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdListener;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdLoadListener;

public interface CTBannerAdListener extends ICTAdListener, ICTAdLoadListener {

    default void onClosed(CTBaseAd ad) {

    }
}
