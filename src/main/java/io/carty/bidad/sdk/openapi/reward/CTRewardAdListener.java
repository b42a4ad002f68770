/*
 * Reward ad callbacks that add optional reward and close hooks to two inherited listener
 * interfaces.
 */
package io.carty.bidad.sdk.openapi.reward;

import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdListener;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdLoadListener;

import java.util.Map;

public interface CTRewardAdListener extends ICTAdListener, ICTAdLoadListener {
    /**
     * The default ignores both the ad and its string-keyed data map.
     */
    default void onRewarded(CTBaseAd ad, Map<String, Object> data) {
    }

    default void onClosed(CTBaseAd ad) {
    }
}
