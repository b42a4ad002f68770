/*
 * Declares a single-method callback that receives one String result through onResult.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

public interface StringCallback {
    void onResult(String path);
}
