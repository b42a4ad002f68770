/*
 * An HttpCallback whose success and error handlers do nothing, so every result is discarded.
 */
package io.carty.bidad.sdk;

public final class NoOpHttpCallback extends HttpCallback {
    @Override
    public final void onSuccess(int code, String message) { }

    @Override
    public final void onError(int code, String message) { }
}
