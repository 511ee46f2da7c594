package com.selnolia.api.messageType;

/** The JSP of a message type. */
public class JSPObjectID extends AbstractObjectID {
    public JSPObjectID(String messageType) {
        // The value is a path, so read it with getRawMapping.
        super(messageType, MTPropertyType.JSP_MAPPING);
    }
}
