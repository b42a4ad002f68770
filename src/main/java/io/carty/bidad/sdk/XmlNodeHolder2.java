/*
 * Holds one XML DOM node, rejected through Preconditions.checkNotNull when null.
 */
package io.carty.bidad.sdk;

import org.w3c.dom.Node;

public final class XmlNodeHolder2 {

    public final Node node;

    public XmlNodeHolder2(Node node) {
        Preconditions.checkNotNull(node, "Object can not be null.", new Object[]{""});
        this.node = node;
    }

}
