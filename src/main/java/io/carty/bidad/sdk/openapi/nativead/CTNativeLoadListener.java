package io.carty.bidad.sdk.openapi.nativead;

import io.carty.bidad.sdk.openapi.interfaces.ICTAdLoadListener;

/**
 * Load callbacks of a native ad.
 */
public interface CTNativeLoadListener extends ICTAdLoadListener {
}
