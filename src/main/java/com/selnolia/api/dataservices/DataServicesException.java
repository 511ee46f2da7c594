package com.selnolia.api.dataservices;

import com.selnolia.api.exception.ICCException;

/**
 * A failure of the data services: the database could not be reached or a statement failed.
 */
public class DataServicesException extends ICCException {
    public DataServicesException(String message) {
        super(message);
    }

    /**
     * Keeps the JDBC or I/O failure, e.g. an SQLException, as the cause.
     */
    public DataServicesException(String message, Exception exception) {
        super(message, exception);
    }
}
