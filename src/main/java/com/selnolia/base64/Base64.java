package com.selnolia.base64;

/**
 * Base64 text of bytes and back (java.util.Base64), e.g. for the key cookie of SSLSessionKeyFilter.
 */
public class Base64 {
    public static String encodeBytes(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Standard alphabet with padding. Text that is not valid Base64 throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
