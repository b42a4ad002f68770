/*
 * Receives the parsed VAST config once its media file has been downloaded, or null on failure.
 */
package io.carty.bidad.sdk;

public interface ConfigCallback {
    void onConfigLoaded(VastConfig vastConfig);
}
