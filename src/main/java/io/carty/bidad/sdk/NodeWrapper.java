/*
 * Holds a DOM node together with an XmlNodeHolder built from that same node.
 */
package io.carty.bidad.sdk;

import org.w3c.dom.Node;

public final class NodeWrapper {
    public final Node node;

    public final XmlNodeHolder nodeParser;

    public NodeWrapper(Node object) {
        Object[] parameters = new Object[1];
        parameters[0] = "";
        // The node is checked before it is stored or wrapped.
        Preconditions.checkNotNull(object, "Object can not be null.", parameters);
        this.node = object;
        this.nodeParser = new XmlNodeHolder(object);
    }
}
