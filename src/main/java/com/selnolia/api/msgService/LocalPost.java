package com.selnolia.api.msgService;

import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;

import crysec.KeyManagementException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLInitializationException;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Posts messages over HTTP (or HTTPS) to one URL, e.g. a messaging URL of this program, and
 * returns the replies. With a log file the replies are also appended to it; verbose prints each
 * request and reply on standard output. Messages posted as text go in the program's encoding with
 * the content type application/x-icc-xml.
 */
public class LocalPost {
    private static final Logger log = Logger.getLogger(LocalPost.class);

    public static final String DEFAULT_CONTENT_TYPE = "application/x-icc-xml";

    /**
     * This is static, so setVerbose affects every LocalPost in the JVM at once.
     */
    private static boolean s_verbose = false;

    private final String m_url;

    private final String m_logFile;

    private final CloseableHttpClient m_client;

    public LocalPost(String url) throws IOException, KeyManagementException {
        this(url, null);
    }

    public LocalPost(String url, String logFile) throws IOException, KeyManagementException {
        m_url = url;
        m_logFile = logFile;
        try {
            // createSystem takes its TLS and proxy settings from the JVM system properties. An SSL
            // set-up failure is rethrown as KeyManagementException.
            m_client = HttpClients.createSystem();
        } catch (SSLInitializationException e) {
            throw new KeyManagementException("Cannot set up secure connections: " + e.getMessage());
        }
    }

    public static void setVerbose(boolean verbose) {
        s_verbose = verbose;
    }

    /** Posts the bytes with the content type and returns a reader of the reply. */
    public BufferedReader postBytes(byte[] data, String contentType) throws IOException {
        byte[] reply = send(data, contentType);
        // The reply is decoded in the program's encoding, whatever charset the server declares.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(reply), encoding()));
    }

    /** Posts the file's content as a message. */
    public BufferedReader post(String fileName) throws IOException {
        return post(fileName, DEFAULT_CONTENT_TYPE + "; charset=" + encoding().name());
    }

    public BufferedReader post(String fileName, String contentType) throws IOException {
        // The file's bytes are sent unchanged. The charset in the content type is only declared;
        // nothing is converted to it.
        return postBytes(Files.readAllBytes(Paths.get(fileName)), contentType);
    }

    /** Posts the message text and returns the reply document, or null if the reply is none. */
    public Document postString(String message) throws IOException {
        byte[] reply = send(message.getBytes(encoding()), DEFAULT_CONTENT_TYPE + "; charset=" + encoding().name());
        // A reply with no entity or an empty body gives null rather than a parse error.
        if (reply.length == 0) {
            return null;
        }
        try {
            return new XMLParser().parse(new ByteArrayInputStream(reply));
        } catch (SelnoliaParserException e) {
            // An unparsable reply is logged and also returns null, so callers cannot tell it from
            // an empty reply.
            log.warn("The reply from " + m_url + " is no XML document", e);
            return null;
        }
    }

    public void close() throws IOException {
        m_client.close();
    }

    private byte[] send(byte[] data, String contentType) throws IOException {
        HttpPost post = new HttpPost(m_url);
        post.setHeader("Content-Type", contentType);
        post.setEntity(new ByteArrayEntity(data));
        if (s_verbose) {
            System.out.println("POST " + m_url + " (" + contentType + ")");
            System.out.println(new String(data, encoding()));
        }
        byte[] reply;
        // The whole body is buffered before the response closes, so the log file can be written
        // afterwards.
        try (CloseableHttpResponse response = m_client.execute(post)) {
            // A response with no entity becomes an empty array. The status code is not looked at,
            // so an error page is returned like any other reply.
            reply = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            if (s_verbose) {
                System.out.println(response.getStatusLine());
                System.out.println(new String(reply, encoding()));
            }
        }
        if (m_logFile != null) {
            // Opens in append mode. Replies follow one another in the log with no separator.
            try (OutputStream out = new FileOutputStream(m_logFile, true)) {
                out.write(reply);
            }
        }
        return reply;
    }

    /**
     * The encoding is looked up on every call, so a change of the program's encoding applies to
     * the next message.
     */
    private static Charset encoding() {
        return Charset.forName(SelnoliaI18N.getSelnoliaEncoding());
    }
}
