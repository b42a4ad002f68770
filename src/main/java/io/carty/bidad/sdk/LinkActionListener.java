/*
 * Callbacks for the open and the copy action on an ad's link.
 */
package io.carty.bidad.sdk;

public interface LinkActionListener {
    void onOpen();

    void onCopy();
}
