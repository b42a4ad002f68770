/*
 * A player reports start, finish and a string error through it.
 */
package io.carty.bidad.sdk;

public interface PlayerCallback {
    void onStart();

    void onFinish();

    void onError(String error);
}
