/*
 * Abstract callback that receives errors and warnings, each with a numeric code and a message.
 */
package io.carty.bidad.sdk;

public abstract class AdErrorCallback {
    public abstract void onError(int code, String message);

    public abstract void onWarning(int code, String message);
}
