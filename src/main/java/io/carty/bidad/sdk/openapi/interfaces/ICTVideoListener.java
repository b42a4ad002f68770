/*
 * Optional video playback callbacks for play, completion, pause, mute and unmute; each default
 * implementation does nothing.
 */
package io.carty.bidad.sdk.openapi.interfaces;

import io.carty.bidad.sdk.openapi.CTBaseAd;

public interface ICTVideoListener {

    default void onVideoPlay(CTBaseAd ad) {

    }

    default void onVideoComplete(CTBaseAd ad) {

    }

    default void onVideoPause(CTBaseAd ad) {

    }

    default void onVideoMute(CTBaseAd ad) {

    }

    default void onVideoUnmute(CTBaseAd ad) {

    }
}
