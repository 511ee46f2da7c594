package com.selnolia.dcm.core.filters;

import com.selnolia.dcm.caf.OutOfBandServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Holds back the body that a resource writes, so that WSDLFilter can rewrite it before it goes
 * out: toString() is the body written so far, getStaus() the status the resource set.
 */
public class WSDLResponseWrapper extends OutOfBandServletResponse {
    private final ByteArrayOutputStream m_body;

    /**
     * A resource that never sets a status reads as 200.
     */
    private int m_status = SC_OK;

    public WSDLResponseWrapper(HttpServletResponse response) {
        this(response, new ByteArrayOutputStream());
    }

    /**
     * The stream comes in as a parameter so that it can be both handed to super and kept, since no
     * field can be used before super() returns.
     */
    private WSDLResponseWrapper(HttpServletResponse response, ByteArrayOutputStream body) {
        super(response, body);
        m_body = body;
    }

    public int getStaus() {
        return m_status;
    }

    public void setStatus(int status) {
        m_status = status;
        super.setStatus(status);
    }

    public void sendError(int status) throws IOException {
        m_status = status;
        super.sendError(status);
    }

    public void sendError(int status, String message) throws IOException {
        m_status = status;
        super.sendError(status, message);
    }

    public String toString() {
        try {
            // Flushed first so that output still buffered reaches the body.
            flushBuffer();
            return m_body.toString(getCharacterEncoding());
        } catch (IOException e) {
            // On IOException, e.g. an encoding name Java does not know, the platform's default
            // charset decodes the body.
            return m_body.toString();
        }
    }
}
