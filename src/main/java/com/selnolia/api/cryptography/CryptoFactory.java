package com.selnolia.api.cryptography;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * The cryptography service: digesters by name ("DefaultDigester" is SHA-256, any other name is a
 * digest algorithm). It is started with passwords, which its digesters do not need.
 */
public class CryptoFactory {
    public static final String DEFAULT_DIGESTER = "DefaultDigester";

    private static final CryptoFactory s_instance = new CryptoFactory();

    public static CryptoFactory getInstance() {
        return s_instance;
    }

    /** Starts the service with the given passwords by name; it needs at least one. */
    public void init(Map passwords) throws CryptographyServiceMissingCredentialsException {
        // Only checks that passwords were given; they are not stored, since the digesters need
        // none.
        if (passwords == null || passwords.isEmpty()) {
            throw new CryptographyServiceMissingCredentialsException("No passwords given");
        }
    }

    /** A new digester of that name, or null when there is no such algorithm. */
    public Digester findDigester(String name) {
        try {
            // Each call returns a new digester over a new MessageDigest. An unknown algorithm name
            // yields null instead of an exception.
            return new Digester(MessageDigest.getInstance(DEFAULT_DIGESTER.equals(name) ? "SHA-256" : name));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
