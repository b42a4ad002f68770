/*
 * Pairs a DOM node with an XmlNodeHolder2 built from it; a null node fails the precondition check
 * before anything is stored.
 */
package io.carty.bidad.sdk;

import org.w3c.dom.Node;

public final class XmlNodeWrapper2 {
    public final Node node;
    public final XmlNodeHolder2 nodeInfo;

    public XmlNodeWrapper2(Node node) {
        Preconditions.checkNotNull(node, "Object can not be null.", "");
        this.node = node;
        this.nodeInfo = new XmlNodeHolder2(node);
    }
}
