/*
 * Receives an all-success flag and the AdEventTracker the result belongs to.
 */
package io.carty.bidad.sdk;

public interface BatchResultCallback {
    void onResult(boolean allSuccess, AdEventTracker adTrackExtra);
}
