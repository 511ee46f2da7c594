package com.selnolia.api.messageType;

import org.w3c.dom.Element;

/**
 * Makes the BizletMapping property of a message type from its element in the message-type
 * descriptor. The object map names the class that does it.
 */
public interface BizletMapFactory {
    /**
     * Called for each BizletMapping element while loading; an exception here fails the whole load.
     */
    MessageTypeProperty createMTProperty(MTContentNode node, Element propertyElement) throws MessageTypeException;
}
