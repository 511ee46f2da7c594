package com.selnolia.api.dataservices;

/**
 * A bizobj name that the data services do not know: no bean class or no table serves it.
 */
public class InvalidBizobjException extends DataServicesException {
    public InvalidBizobjException(String message) {
        super(message);
    }

    /**
     * Used with a cause when finding the bean class or the table failed.
     */
    public InvalidBizobjException(String message, Exception exception) {
        super(message, exception);
    }
}
