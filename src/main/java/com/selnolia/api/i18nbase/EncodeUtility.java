package com.selnolia.api.i18nbase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a parameter value that TranscodeUtility.encode has put in byte-per-char form, so
 * each %XX is a byte of the program's encoding.
 */
public class EncodeUtility {
    public static String encodeURL(String value) {
        try {
            // Every char up to 255 is one byte in ISO-8859-1, so each byte gives one %XX; spaces
            // become +.
            return URLEncoder.encode(value, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
