package com.selnolia.api.i18nbase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Turns a name (an organization code, ...) into a directory name and back: letters, digits and
 * "-_." stay, every other character becomes %XX of its UTF-8 bytes.
 */
public class FileNameUtil {
    public static String encodeFileName(String name) {
        if (name == null) {
            return null;
        }
        try {
            // URLEncoder writes a space as + and leaves * bare; these make them %20 and %2A, e.g.
            // "a b*" gives "a%20b%2A".
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike encodeFileName, null is not passed through; URLDecoder throws NullPointerException.
     */
    public static String decodeFileName(String fileName) {
        try {
            return URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
