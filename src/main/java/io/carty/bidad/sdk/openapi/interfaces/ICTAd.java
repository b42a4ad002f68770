package io.carty.bidad.sdk.openapi.interfaces;

/**
 * Marker of every public ad type.
 */
public interface ICTAd {
}
