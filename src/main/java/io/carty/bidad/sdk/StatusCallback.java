/*
 * Callback reporting a message and whether an operation succeeded.
 */
package io.carty.bidad.sdk;

public interface StatusCallback {
    void onResult(String message, boolean success);
}
