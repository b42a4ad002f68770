/*
 * A web ad view reports a loaded page, a tap and a navigation URL through it.
 */
package io.carty.bidad.sdk;

public interface WebPageListener {
    void onLoaded();

    void onClicked();

    void onJump(String url);
}
