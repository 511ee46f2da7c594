/*
 * Signals an invalid model depth; the three constructors pass no message, a message, or a message
 * and its cause on to the parent exception.
 */
package com.selnolia.api.apps.configService;

/**
 * Thrown if a model depth is not valid.
 *
 */
public class InvalidModelDepthException
        extends com.selnolia.api.apps.configService.ConfiguratorServicesException {

    public InvalidModelDepthException() {
        super();
    }

    public InvalidModelDepthException(String message) {
        super(message);
    }

    public InvalidModelDepthException(String message, Throwable reason) {
        super(message,reason);
    }

}
