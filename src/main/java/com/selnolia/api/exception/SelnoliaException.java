package com.selnolia.api.exception;

/**
 * The checked base exception of the product; it carries a chained exception, which is also its
 * cause.
 */
public class SelnoliaException extends Exception implements SelnoliaExceptionInterface {
    public SelnoliaException() {
    }

    public SelnoliaException(String message) {
        super(message);
    }

    public SelnoliaException(Exception exception) {
        super(exception);
    }

    public SelnoliaException(String message, Exception exception) {
        super(message, exception);
    }

    /**
     * Null when there is no cause, or when the cause is a Throwable that is not an Exception, e.g.
     * an Error set by initCause.
     */
    public Exception getChainedException() {
        return getCause() instanceof Exception ? (Exception) getCause() : null;
    }
}
