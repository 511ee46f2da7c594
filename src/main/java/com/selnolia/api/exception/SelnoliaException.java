package com.selnolia.api.exception;

/**
 * The checked base exception of the product; it carries a chained exception, which is also its
 * cause.
 */
public class SelnoliaException extends Exception implements SelnoliaExceptionInterface {
    protected Exception m_chainedException = null;

    public SelnoliaException() {
    }

    public SelnoliaException(String message) {
        super(message);
    }

    public SelnoliaException(Exception exception) {
        super(exception == null ? null : exception.toString(), exception);
        m_chainedException = exception;
    }

    public SelnoliaException(String message, Exception exception) {
        super(message, exception);
        m_chainedException = exception;
    }

    public Exception getChainedException() {
        return m_chainedException;
    }

    public void setChainedException(Exception ex) {
        m_chainedException = ex;
        if (ex != null && getCause() == null) {
            initCause(ex);
        }
    }

    public String getUserMessage() {
        return getMessage();
    }
}
