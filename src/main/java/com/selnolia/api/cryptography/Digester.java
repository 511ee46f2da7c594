package com.selnolia.api.cryptography;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Computes a one-way digest of a text, as hex, e.g. to log a session id without revealing it.
 * Not thread-safe: callers share one under a lock.
 */
public class Digester {
    private final MessageDigest m_digest;

    public Digester(MessageDigest digest) {
        m_digest = digest;
    }

    public String computeDigest(String text) {
        // digest() also resets the MessageDigest, so successive calls do not mix.
        byte[] hash = m_digest.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (int i = 0; i < hash.length; i++) {
            // High nibble, then low, in lowercase: byte 0x3A gives "3a", so 32 SHA-256 bytes give
            // 64 characters.
            hex.append(Character.forDigit((hash[i] >> 4) & 0xF, 16)).append(Character.forDigit(hash[i] & 0xF, 16));
        }
        return hex.toString();
    }
}
