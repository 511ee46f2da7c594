package com.selnolia.api.messageType;

/**
 * A message type: the value of a request's cmd parameter, declared in the message-type descriptor
 * with the controller, BLC, JSP, bizlet, protocol and entitlement that serve it.
 */
public class MessageType extends MTContentNode {
    /**
     * The parent is the enclosing group, or null for a type at the descriptor's root.
     */
    public MessageType(String name, MessageGroup parent) {
        super(name, parent);
    }
}
