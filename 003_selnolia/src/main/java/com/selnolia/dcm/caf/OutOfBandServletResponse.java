/*
 * Sends the body of a wrapped response to a stream the caller supplies. getOutputStream and
 * getWriter both write through one adapter over that stream, and flushBuffer pushes their buffered
 * data there instead of flushing the parent response.
 */
package com.selnolia.dcm.caf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response of an out of band call (OutOfBandHelper): what the called page writes goes to the
 * stream given, not to the parent response.
 */
public class OutOfBandServletResponse extends HttpServletResponseWrapper
{
    private final ServletOutputStream out;

    private PrintWriter writer = null;

    public OutOfBandServletResponse(HttpServletResponse response, final OutputStream stream) {
        super(response);
        // Only write and flush reach the given stream; close is inherited from OutputStream and
        // does nothing, so the stream stays open for its owner.
        out = new ServletOutputStream() {
            public void write(int b) throws IOException {
                stream.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                stream.write(b, off, len);
            }

            public void flush() throws IOException {
                stream.flush();
            }
        };
    }

    public ServletOutputStream getOutputStream() {
        return out;
    }

    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            writer = new PrintWriter(new OutputStreamWriter(out, getCharacterEncoding()));
        }
        return writer;
    }

    public void flushBuffer() throws IOException {
        // The writer is flushed first so that characters it still buffers reach out before
        // out.flush passes everything on to the stream.
        if (writer != null) {
            writer.flush();
        }
        out.flush();
    }
}
