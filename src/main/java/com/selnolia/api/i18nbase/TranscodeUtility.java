package com.selnolia.api.i18nbase;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Moves text between the program's encoding and the byte-per-char (ISO-8859-1) form in which a
 * container that does not know the request's encoding hands over parameters.
 */
public class TranscodeUtility {
    /**
     * Text that a container read byte per char, read again in the given encoding. Text that is
     * not such a byte form of that encoding (e.g. already decoded) comes back unchanged.
     */
    public static String decode(String text, String encoding) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            // Reading bytes as chars never yields a char above 0xFF, so such text is already
            // decoded.
            if (text.charAt(i) > 0xFF) {
                return text;
            }
        }
        try {
            // REPORT makes invalid bytes throw instead of becoming U+FFFD, so text not in this
            // encoding comes back whole. E.g. "Ã©" (bytes C3 A9) in UTF-8 gives "é".
            return Charset.forName(encoding).newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(text.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return text;
        }
    }

    /** The byte-per-char form of the text in the given encoding; the inverse of decode. */
    public static String encode(String text, String encoding) {
        if (text == null) {
            return null;
        }
        // E.g. "é" in UTF-8 gives "Ã©"; decoding the result in UTF-8 gives the text back.
        return new String(text.getBytes(Charset.forName(encoding)), StandardCharsets.ISO_8859_1);
    }
}
