package com.selnolia.api.messageType;

/** The BLC of a message type. */
public class BLCObjectID extends ApplicationObjectID {
    /**
     * Same BLC property as ApplicationObjectID; only the Java type differs.
     */
    public BLCObjectID(String messageType) {
        super(messageType);
    }
}
