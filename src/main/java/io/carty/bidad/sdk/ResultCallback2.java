/*
 * Receives an all-success flag and the AdEventTracker the result belongs to.
 */
package io.carty.bidad.sdk;

public interface ResultCallback2 {
    void onResult(boolean allSuccess, AdEventTracker adTrackExtra);
}
