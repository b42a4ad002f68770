/*
 * Abstract callback for an HTTP request that receives a failure or a success, each with a numeric
 * code and a message.
 */
package io.carty.bidad.sdk;

public abstract class HttpCallback {
    public abstract void onError(int code, String message);

    public abstract void onSuccess(int code, String message);
}
