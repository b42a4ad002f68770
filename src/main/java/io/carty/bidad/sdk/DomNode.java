/*
 * An XmlNodeBase subclass that adds nothing; all behaviour comes from the base.
 */
package io.carty.bidad.sdk;

import org.w3c.dom.Node;

public final class DomNode extends XmlNodeBase {
    public DomNode(Node node) {
        super(node);
    }
}
