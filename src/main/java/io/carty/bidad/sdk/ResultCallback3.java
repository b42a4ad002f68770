/*
 * Callback with one method for a string result and one for completion.
 */
package io.carty.bidad.sdk;

public interface ResultCallback3 {

    void onResult(String result);

    void onComplete();
}
