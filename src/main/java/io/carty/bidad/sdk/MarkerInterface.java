package io.carty.bidad.sdk;

/**
 * Marker interface.
 */
public interface MarkerInterface {
}
