/*
 * Small DOM helpers for reading XML. They select direct children by name with an optional
 * attribute filter, read trimmed text and attribute values, and find the first element with text
 * in a whole document. Each method returns null instead of throwing when the starting node or
 * document is null, and getIntAttribute turns unparsable values into null.
 */
package io.carty.bidad.sdk;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlNodeUtils {
    /**
     * Returns the first match from selectChildren in document order, or null when there is none.
     */
    public static Node selectFirstChild(Node node, String nodeName, String attributeName, List attributeValuesList) {
        if (node == null) {
            return null;
        }
        List<Node> nodes = selectChildren(node, nodeName, attributeName, attributeValuesList);
        return (nodes == null || nodes.isEmpty()) ? null : nodes.get(0);
    }

    /**
     * Checks only direct children, by exact node name. The attribute filter applies only when both
     * attributeName and attributeValues are non-null; then a child matches when its attribute
     * value equals one of the entries, e.g. type=video against the values video and audio. Returns
     * an empty list when nothing matches.
     */
    public static ArrayList<Node> selectChildren(Node node, String name, String attributeName, List attributeValues) {
        if (node == null) {
            return null;
        }
        ArrayList results = new ArrayList();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeName().equals(name)) {
                boolean matches;
                if (attributeName == null || attributeValues == null) {
                    matches = true;
                } else {
                    matches = false;
                    NamedNodeMap attrs = child.getAttributes();
                    if (attrs != null) {
                        Node attributeNode = attrs.getNamedItem(attributeName);
                        if (attributeNode != null && attributeValues.contains(attributeNode.getNodeValue())) {
                            matches = true;
                        }
                    }
                }
                if (matches) {
                    results.add(child);
                }
            }
        }
        return results;
    }

    /**
     * Reads only the first child's value, trimmed. For example, <A> x </A> gives x, while a first
     * child that is an element has a null value and gives null.
     */
    public static String getNodeText(Node node) {
        if (node == null || node.getFirstChild() == null || node.getFirstChild().getNodeValue() == null) {
            return null;
        }
        return node.getFirstChild().getNodeValue().trim();
    }

    public static Integer getIntAttribute(Node node, String attributeName) {
        if (node == null) {
            return null;
        }
        try {
            // A missing attribute reaches parseInt as null and throws NumberFormatException, so it
            // also yields null. For example, 12 gives 12 and 1.5 gives null.
            return Integer.parseInt(getAttributeValue(node, attributeName));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String getAttributeValue(Node node, String attributeName) {
        if (node != null) {
            Node attributeNode = node.getAttributes().getNamedItem(attributeName);
            if (attributeNode != null) {
                return attributeNode.getNodeValue();
            }
        }
        return null;
    }

    public static String getFirstElementText(Document document, String nodeName) {
        if (document == null) {
            return null;
        }
        // getElementsByTagName searches the whole document in document order. Nodes whose text is
        // null are skipped, so the first node that has text is returned.
        NodeList nodes = document.getElementsByTagName(nodeName);
        if (nodes == null) {
            return null;
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node != null) {
                String text = getNodeText(node);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
