/*
 * Holds an XML DOM node. The node passes a not-null precondition check before it is stored.
 */
package io.carty.bidad.sdk;

import org.w3c.dom.Node;

public final class XmlNodeWrapper {
    public final Node node;

    public XmlNodeWrapper(Node node) {
        Preconditions.checkNotNull(node, "Object can not be null.", new Object[]{""});
        this.node = node;
    }
}
