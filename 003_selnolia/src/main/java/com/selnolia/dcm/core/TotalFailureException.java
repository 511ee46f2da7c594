package com.selnolia.dcm.core;

/**
 * Marks a failure severe enough to abort the request; it adds nothing beyond
 * SelnoliaServletException.
 */
public class TotalFailureException extends SelnoliaServletException {
    public TotalFailureException() {
        super();
    }
    public TotalFailureException(String msg) {
        super(msg);
    }
    public TotalFailureException(Exception ex) {
        super(ex);
    }
    public TotalFailureException(String msg, Exception ex) {
        super(msg, ex);
    }
}
