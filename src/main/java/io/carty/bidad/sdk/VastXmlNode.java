/*
 * Wraps a DOM node as an XmlNode, passing it to the parent unchanged.
 */
package io.carty.bidad.sdk;

import org.w3c.dom.Node;

public final class VastXmlNode extends XmlNode {
    public VastXmlNode(Node node) {
        super(node);
    }
}
