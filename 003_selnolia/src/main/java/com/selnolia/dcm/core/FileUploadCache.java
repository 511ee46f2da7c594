/*
 * Holds uploaded file contents in memory, as byte buffers keyed by string in one static
 * synchronized map shared by all callers. A caller gets a key from getUniqueKey, writes through
 * getOutputStream or getWriter, which register a new ByteArrayOutputStream under that key, reads
 * back through getInputStream or getReader, and finally calls remove. The write methods refuse a
 * key that is already present and the read methods refuse a missing one, returning null in both
 * cases.
 */
package com.selnolia.dcm.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Cache for temporarily holding the FileUpload files while they are
 * being uploaded.
 *
 */
public class FileUploadCache {
    private static final Logger log = Logger.getLogger(FileUploadCache.class);

    private static Map buffMap = Collections.synchronizedMap(new SoftHashMap(3));
    private static Random rand = new SecureRandom();

    private FileUploadCache() {}

    /**
     * Draws keys until one is not yet in the map, logging each collision before drawing again.
     */
    public synchronized static String getUniqueKey(String prefix) {
        String key = null;
        do {
            if (key != null) log.info("Key collision for FileUpload (" + key + ") generating a new key");
            key = generateRandomKey(prefix);
        } while (buffMap.containsKey(key));

        return key;
    }

    private static String generateRandomKey(String prefix) {
        // Keys take the form prefix:sessionId:randomLong, with the current time in milliseconds in
        // the middle when there is no current session.
        StringBuffer sb = new StringBuffer(prefix);
        sb.append(":");
        SelnoliaSession cs = SelnoliaSession.getCurrentSession();
        if (cs != null)
            sb.append(cs.getId());
        else
            sb.append(System.currentTimeMillis());
        sb.append(":");
        sb.append(rand.nextLong());
        return sb.toString();
    }

    public static Writer getWriter(String key) {
        if (buffMap.containsKey(key)) {
            log.info("FileUpload Key (" + key + ") already exists!!!");
            return null;
        }
        // Uses the platform default charset, so a reader made by getReader decodes correctly only
        // under the same default.
        return new OutputStreamWriter(getOutputStream(key));
    }

    public static Reader getReader(String key) {
        if (!buffMap.containsKey(key)) {
            log.info("FileUpload Key (" + key + ") does not exist!!!");
            return null;
        }
        return new InputStreamReader(getInputStream(key));
    }

    public static OutputStream getOutputStream(String key) {
        if (buffMap.containsKey(key)) {
            log.info("FileUpload Key (" + key + ") already exists!!!");
            return null;
        }
        OutputStream os = new ByteArrayOutputStream();
        buffMap.put(key, os);

        return os;
    }

    public static InputStream getInputStream(String key) {
        if (!buffMap.containsKey(key)) {
            log.info("FileUpload Key (" + key + ") does not exist!!!");
            return null;
        }
        // The cast holds because getOutputStream stores only ByteArrayOutputStream values; each
        // call copies the bytes written so far, so later writes are not seen by this stream.
        ByteArrayOutputStream os = (ByteArrayOutputStream)buffMap.get(key);
        return new ByteArrayInputStream(os.toByteArray());
    }

    public static void remove(String key) {
        if (buffMap.containsKey(key)) {
            buffMap.remove(key);
        }
    }

    public static void main(String[] args) {
        try {
            Writer w = new OutputStreamWriter(FileUploadCache.getOutputStream("NR"));
            w.write("This is a test - 123...");
            // Closing flushes the writer's buffered characters into the byte buffer before it is
            // read back.
            w.close();

            Reader r = new InputStreamReader(FileUploadCache.getInputStream("NR"));
            BufferedReader br = new BufferedReader(r);
            System.out.println(br.readLine());
            FileUploadCache.remove("NR");
        } catch (Exception e) {
            System.out.println("Caught an exception: " + e);
            e.printStackTrace();
        }
    }
}
