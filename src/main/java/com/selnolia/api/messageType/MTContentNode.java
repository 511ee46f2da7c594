package com.selnolia.api.messageType;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of the message-type tree: a MessageGroup or a MessageType, with its name, its parent
 * group and the properties declared on it. A property not declared on a node is looked up in its
 * groups.
 */
public abstract class MTContentNode {
    private final String m_name;

    private final MessageGroup m_parent;

    /**
     * One property per type; a repeated element in the descriptor replaces the earlier one.
     */
    private final Map<MTPropertyType, MessageTypeProperty> m_properties =
        new HashMap<MTPropertyType, MessageTypeProperty>();

    protected MTContentNode(String name, MessageGroup parent) {
        m_name = name;
        m_parent = parent;
    }

    public String getName() {
        return m_name;
    }

    public MessageGroup getParent() {
        return m_parent;
    }

    /** The property declared on this node itself, or null. */
    public MessageTypeProperty getProperty(MTPropertyType type) {
        return m_properties.get(type);
    }

    /** The property declared on this node or, failing that, on its nearest group that has it. */
    public MessageTypeProperty lookUpProperty(MTPropertyType type) {
        // Ends at a group with no parent; the nearest declaration wins, even over a group's *
        // entitlement.
        for (MTContentNode node = this; node != null; node = node.getParent()) {
            MessageTypeProperty property = node.getProperty(type);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    /**
     * Package-private, so only the descriptor loader in this package sets properties.
     */
    void setProperty(MTPropertyType type, MessageTypeProperty property) {
        m_properties.put(type, property);
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + m_name + "]";
    }
}
