package com.selnolia.api.msgService;

import com.selnolia.api.exception.SelnoliaException;

/**
 * Thrown when a SOAP envelope cannot be read or written.
 */
public class SoapException extends SelnoliaException {
    /**
     * For a malformed envelope, where there is no underlying exception to carry.
     */
    public SoapException(String message) {
        super(message);
    }

    /**
     * Keeps the parser's or transformer's exception as the cause.
     */
    public SoapException(String message, Exception exception) {
        super(message, exception);
    }
}
