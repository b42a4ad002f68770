/*
 * Single-method callback that receives a string result.
 */
package io.carty.bidad.sdk;

public interface ResultCallback {
    void onResult(String result);
}
