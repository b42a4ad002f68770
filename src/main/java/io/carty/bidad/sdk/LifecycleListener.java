/*
 * Callbacks for a start and a stop lifecycle transition.
 */
package io.carty.bidad.sdk;

public interface LifecycleListener {
    void onStart();

    void onStop();
}
