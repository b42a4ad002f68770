/*
 * Holds one DOM Node, passing it through Preconditions.checkNotNull before storing it.
 */
package io.carty.bidad.sdk;

import org.w3c.dom.Node;

public final class NodeHolder {
    public final Node node;

    public NodeHolder(Node node) {
        Preconditions.checkNotNull(node, "Object can not be null.", "");
        this.node = node;
    }
}
