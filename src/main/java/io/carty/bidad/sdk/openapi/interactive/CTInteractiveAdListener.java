/*
 * Callbacks for an interactive ad page opening, failing to open and closing.
 */
package io.carty.bidad.sdk.openapi.interactive;

import io.carty.bidad.sdk.openapi.CTAdError;

public interface CTInteractiveAdListener {

    void onAdOpen();

    void onAdOpenFailed(CTAdError error);

    void onAdClosed();
}
