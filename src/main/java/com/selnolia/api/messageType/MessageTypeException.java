package com.selnolia.api.messageType;

import com.selnolia.api.exception.ICCException;

/**
 * Thrown for an unknown message type, a missing mapping, or a bad message-type descriptor.
 */
public class MessageTypeException extends ICCException {
    public MessageTypeException(String message) {
        super(message);
    }

    /**
     * The exception becomes the cause, which getChainedException returns.
     */
    public MessageTypeException(String message, Exception exception) {
        super(message, exception);
    }
}
