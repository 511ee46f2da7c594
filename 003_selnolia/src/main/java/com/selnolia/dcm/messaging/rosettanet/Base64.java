/*
 * Command-line tool that Base64-encodes a file's bytes to standard output, or decodes a file of
 * Base64 text back to raw bytes on standard output, using the codec in RosettaNetObject for both.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.dcm.core.LegacyFileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Base64 {
    
    public static void main(String[] args) throws Exception {
        // Exactly two arguments are needed; a first argument other than encode or decode ends the
        // program with no output.
        if (args.length != 2) {
            System.err.println("Usage: java Base64 [encode | decode] filename");
            System.exit(1);
        }
        if (args[0].equals("encode")) {
            doEncode(args[1]);
        } else if (args[0].equals("decode")) {
            doDecode(args[1]);
        }
    }
    
    static void doEncode(String fileName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedInputStream in =
            new BufferedInputStream(
                new FileInputStream(LegacyFileUtils.adjustFileName(fileName, true, true, true))
            );
        int i;
        // Copies the file one byte at a time into memory, so the whole file is held before it is
        // encoded.
        while ((i = in.read()) != -1) {
            out.write(i);
        }
        String encoded = RosettaNetObject.encodeBase64(out.toByteArray());
        System.out.println(encoded);
    }
    
    static void doDecode(String fileName) throws IOException {
        byte[] text = Files.readAllBytes(Paths.get(LegacyFileUtils.adjustFileName(fileName, true, true, true)));
        // The decoded bytes go to standard output, so they can be redirected to a file.
        byte[] decoded = RosettaNetObject.decodeBase64(new String(text, "US-ASCII"));
        // A null result from the decoder becomes an IOException that names the file.
        if (decoded == null) {
            throw new IOException(fileName + " holds no Base64 text");
        }
        System.out.write(decoded);
        System.out.flush();
    }
    
}
