package com.selnolia.api.exception;

/**
 * The checked exception the application layers throw to report a failure to their callers.
 */
public class ICCException extends SelnoliaException {
    public ICCException() {
    }

    public ICCException(String message) {
        super(message);
    }

    /**
     * The exception becomes the cause, which getChainedException returns.
     */
    public ICCException(Exception exception) {
        super(exception);
    }

    public ICCException(String message, Exception exception) {
        super(message, exception);
    }
}
