package com.selnolia.api.messageType;

/**
 * A property element of a MessageType or MessageGroup in the message-type descriptor.
 */
public interface MessageTypeProperty {
    /**
     * The descriptor node this property element belongs to.
     */
    MTContentNode getContainingNode();
}
