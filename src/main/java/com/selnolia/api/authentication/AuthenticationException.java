package com.selnolia.api.authentication;

import com.selnolia.api.exception.ICCException;

/**
 * The authentication service could not log a user in: the caller holds no service credential
 * issued to it, or the user store cannot be read.
 */
public class AuthenticationException extends ICCException {
    /**
     * No cause: used when the caller holds no service credential.
     */
    public AuthenticationException(String message) {
        super(message);
    }

    /**
     * With the failure of the user store as cause.
     */
    public AuthenticationException(String message, Exception exception) {
        super(message, exception);
    }
}
