package io.carty.bidad.sdk.openapi.nativead;

import io.carty.bidad.sdk.openapi.interfaces.ICTAdListener;

/**
 * Show and click callbacks of a native ad.
 */
public interface CTNativeAdListener extends ICTAdListener {
}
