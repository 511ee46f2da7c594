package com.selnolia.api.appservices.configuredItem;

/**
 * Thrown when a configured item (bill of materials) cannot be read or written as XML.
 */
public class ConfiguredItemException extends Exception {
    public ConfiguredItemException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying read or write failure as the cause.
     */
    public ConfiguredItemException(String message, Throwable cause) {
        super(message, cause);
    }
}
