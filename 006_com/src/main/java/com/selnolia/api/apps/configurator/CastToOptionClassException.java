/*
 * Unchecked exception, so throwers need not declare it; it offers no-argument, message, and
 * message-with-cause constructors.
 */
package com.selnolia.api.apps.configurator;

public class CastToOptionClassException extends RuntimeException {
    public CastToOptionClassException() {

    }

    public CastToOptionClassException(String message) {
        super(message);
    }

    public CastToOptionClassException(String message, Throwable reason) {
        super(message, reason);
    }
}
