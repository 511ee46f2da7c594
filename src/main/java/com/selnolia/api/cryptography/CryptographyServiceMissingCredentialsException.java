package com.selnolia.api.cryptography;

import com.selnolia.api.exception.ICCException;

/**
 * Thrown when the cryptography service is started without the passwords it needs.
 */
public class CryptographyServiceMissingCredentialsException extends ICCException {
    /**
     * Raised by CryptoFactory.init on a null or empty password map.
     */
    public CryptographyServiceMissingCredentialsException(String message) {
        super(message);
    }
}
