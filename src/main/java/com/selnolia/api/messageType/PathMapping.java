package com.selnolia.api.messageType;

/**
 * A property whose value is the text of its element: the path of a JSP, the name of a controller
 * or BLC class, a protocol, or a list of role names.
 */
public class PathMapping implements MessageTypeProperty {
    private final MTContentNode m_containingNode;

    /**
     * The element's text as given. It is kept unparsed, so a role list stays one string.
     */
    private final String m_rawMapping;

    public PathMapping(MTContentNode containingNode, String rawMapping) {
        m_containingNode = containingNode;
        m_rawMapping = rawMapping;
    }

    public MTContentNode getContainingNode() {
        return m_containingNode;
    }

    public String getRawMapping() {
        return m_rawMapping;
    }

    /**
     * Returns the raw text, so a mapping prints exactly as written in the descriptor.
     */
    public String toString() {
        return m_rawMapping;
    }
}
