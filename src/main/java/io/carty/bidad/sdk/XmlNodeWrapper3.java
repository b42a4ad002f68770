package io.carty.bidad.sdk;

import org.w3c.dom.Node;

/**
 * Holds one DOM node, rejecting null at construction through Preconditions.checkNotNull.
 */
public final class XmlNodeWrapper3 {
    public final Node node;

    public XmlNodeWrapper3(final Node node) {
        Preconditions.checkNotNull(node, "Object can not be null.", new Object[]{""});
        this.node = node;
    }
}
