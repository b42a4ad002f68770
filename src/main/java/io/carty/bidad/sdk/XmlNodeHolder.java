/*
 * Holds one W3C DOM Node in a final field set once.
 */
package io.carty.bidad.sdk;

import org.w3c.dom.Node;

public final class XmlNodeHolder {
    public final Node node;

    public XmlNodeHolder(Node node) {
        this.node = node;
    }
}
