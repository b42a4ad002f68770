/*
 * Wraps a DOM node that must not be null, checked once when the object is built.
 */
package io.carty.bidad.sdk;

import org.w3c.dom.Node;

public final class MediaNode {
    public final Node node;

    public MediaNode(Node mediaNode) {
        Preconditions.checkNotNull(mediaNode, "mediaNode cannot be null", "");
        this.node = mediaNode;
    }
}
