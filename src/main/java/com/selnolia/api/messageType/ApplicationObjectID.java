package com.selnolia.api.messageType;

/** The ApplicationObject (BLC) of a message type. */
public class ApplicationObjectID extends AbstractObjectID {
    public ApplicationObjectID(String messageType) {
        // Reads the BLC property, so getObjectInstance makes the message type's BLC.
        super(messageType, MTPropertyType.BLC);
    }
}
