/*
 * Cracks XCBL messages by setting family "XCBL", a fixed version "2.0", and the root element's tag
 * name as the message type.
 */
package com.selnolia.dcm.messaging;

public class XCBLMessageCracker extends AbstractMessageCracker {

    public static final String MESSAGE_FAMILY = "XCBL";

    protected boolean validate() throws MessagingException {
        return true;
    }

    /**
     * For example, a root element <Order> gives "Order". A prefixed tag keeps its prefix.
     */
    String extractMessageType() {
        return getMessage().getDocumentElement().getTagName();
    }

    protected void extract() throws MessagingException {
        getMessage();
        setMessageFamily(MESSAGE_FAMILY);
        String version = "2.0";
        setMessageVersion(version);
        String msgType = extractMessageType();
        if (msgType == null) {
            throw new MessagingException("Can't extract MessageType");
        }
        setMessageType(msgType);
    }
}
