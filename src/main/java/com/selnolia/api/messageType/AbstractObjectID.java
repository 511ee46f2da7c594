package com.selnolia.api.messageType;

/**
 * Names an object of a message type: the message type, and which of its properties gives the
 * object (controller, BLC, JSP).
 */
public abstract class AbstractObjectID {
    private final String m_messageType;

    private final MTPropertyType m_propertyType;

    protected AbstractObjectID(String messageType, MTPropertyType propertyType) {
        m_messageType = messageType;
        m_propertyType = propertyType;
    }

    public String getMessageType() {
        return m_messageType;
    }

    public MTPropertyType getPropertyType() {
        return m_propertyType;
    }

    /**
     * E.g. "Ping.Controller"; MessageTypeException messages use it. There is no equals, so ids
     * compare by identity.
     */
    public String toString() {
        return m_messageType + "." + m_propertyType;
    }
}
