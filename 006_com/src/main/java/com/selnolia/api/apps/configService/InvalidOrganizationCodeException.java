/*
 * An unchecked exception for an invalid organization code, so callers need not declare it; each
 * constructor forwards its message and cause to RuntimeException.
 */
package com.selnolia.api.apps.configService;

public class InvalidOrganizationCodeException extends RuntimeException {

    public InvalidOrganizationCodeException() {
        super();
    }

    public InvalidOrganizationCodeException(String message) {
        super(message);
    }

    public InvalidOrganizationCodeException(String message, Throwable reason) {
        super(message,reason);
    }
}
