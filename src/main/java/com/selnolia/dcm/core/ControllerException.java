package com.selnolia.dcm.core;

import com.selnolia.api.exception.SelnoliaException;

/**
 * Thrown by a controller when it cannot handle its request.
 */
public class ControllerException extends SelnoliaException {
    public ControllerException(String message) {
        super(message);
    }

    /**
     * For a failure raised by something the controller called; the exception is handed on instead
     * of a message.
     */
    public ControllerException(Exception exception) {
        super(exception);
    }
}
