package com.selnolia.api.messageType;

/** The Controller of a message type. */
public class ControllerID extends AbstractObjectID {
    public ControllerID(String messageType) {
        // With getObjectInstance this gives a new instance of the Controller class.
        super(messageType, MTPropertyType.CONTROLLER);
    }
}
