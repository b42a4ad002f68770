/*
 * An AdErrorCallback whose warning and error handlers do nothing, so every result is discarded.
 */
package io.carty.bidad.sdk;

public final class NoOpHttpCallback extends AdErrorCallback {
    @Override
    public final void onWarning(int code, String message) { }

    @Override
    public final void onError(int code, String message) { }
}
