/*
 * Receives a viewability result together with its ad callback.
 */
package io.carty.bidad.sdk;

public interface ViewabilityListener {

    void onViewabilityChanged(boolean isViewable, AdCallback adCallback);
}
