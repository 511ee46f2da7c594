package com.selnolia.dcm.core.filters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Holds back the body that a resource writes, so that WSDLFilter can rewrite it before it goes
 * out: toString() is the body written so far, getStaus() the status the resource set.
 */
public class WSDLResponseWrapper extends HttpServletResponseWrapper {
    private final ByteArrayOutputStream m_body = new ByteArrayOutputStream();

    private PrintWriter m_writer = null;

    private int m_status = SC_OK;

    public WSDLResponseWrapper(HttpServletResponse response) {
        super(response);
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

    public ServletOutputStream getOutputStream() {
        return new ServletOutputStream() {
            public void write(int b) {
                m_body.write(b);
            }
        };
    }

    public PrintWriter getWriter() throws UnsupportedEncodingException {
        if (m_writer == null) {
            m_writer = new PrintWriter(new OutputStreamWriter(m_body, getCharacterEncoding()));
        }
        return m_writer;
    }

    public void flushBuffer() {
        if (m_writer != null) {
            m_writer.flush();
        }
    }

    public String toString() {
        flushBuffer();
        try {
            return m_body.toString(getCharacterEncoding());
        } catch (UnsupportedEncodingException e) {
            return m_body.toString();
        }
    }
}
