package com.selnolia.api.xml;

import com.selnolia.api.exception.SelnoliaException;

/**
 * Thrown when an XML document cannot be made or read.
 */
public class SelnoliaParserException extends SelnoliaException {
    /**
     * Only wraps a cause: a read or configuration failure arrives as it.
     */
    public SelnoliaParserException(Exception exception) {
        super(exception);
    }
}
