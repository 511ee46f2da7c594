package com.selnolia.api.appservices.rulesEngine;

/**
 * Thrown when a property is read as a type it does not hold.
 */
public class BadTypeException extends RuntimeException {
    /**
     * A runtime exception, so callers of typed getters need no catch.
     */
    public BadTypeException() {
        super();
    }

    public BadTypeException(String message) {
        super(message);
    }
}
