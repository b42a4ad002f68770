/*
 * Declares an empty public interface with no methods for ad event listeners.
 */
package io.carty.bidad.sdk;

public interface AdEventListener {
}
