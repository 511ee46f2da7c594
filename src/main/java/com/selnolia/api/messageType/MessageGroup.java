package com.selnolia.api.messageType;

/**
 * A group of message types (and of other groups) in the message-type descriptor; the properties
 * declared on it apply to every member that does not declare its own.
 */
public class MessageGroup extends MTContentNode {
    /**
     * A null parent makes this a root, where lookUpProperty stops.
     */
    public MessageGroup(String name, MessageGroup parent) {
        super(name, parent);
    }
}
