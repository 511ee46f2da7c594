package com.selnolia.api.converter;

import com.selnolia.api.exception.SelnoliaException;

/**
 * Thrown when a message cannot be converted from one message category to another.
 */
public class ConverterException extends SelnoliaException {
    public ConverterException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, e.g. the XSLT error, as the cause.
     */
    public ConverterException(String message, Exception exception) {
        super(message, exception);
    }
}
