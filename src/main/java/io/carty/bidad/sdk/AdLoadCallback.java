/*
 * onLoaded receives the loaded ad; onLoadFailed receives the load error.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.CTAdError;

public interface AdLoadCallback {
    void onLoaded(BaseAdImpl ad);
    void onLoadFailed(CTAdError error);
}
