package com.selnolia.api.exception;

/**
 * The unchecked base exception of the product, for failures no caller is expected to handle.
 */
public class SelnoliaRuntimeException extends RuntimeException {
    public SelnoliaRuntimeException() {
    }

    public SelnoliaRuntimeException(String message) {
        super(message);
    }

    /**
     * Unlike SelnoliaException, the cause may be any Throwable; an Error cause makes
     * getChainedException return null.
     */
    public SelnoliaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public Exception getChainedException() {
        return getCause() instanceof Exception ? (Exception) getCause() : null;
    }
}
