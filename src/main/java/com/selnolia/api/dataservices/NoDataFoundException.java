package com.selnolia.api.dataservices;

/**
 * A single bean was restored by a key or a query that matches no row.
 */
public class NoDataFoundException extends DataServicesException {
    /**
     * Only for a single bean restore that matches no row.
     */
    public NoDataFoundException(String message) {
        super(message);
    }
}
