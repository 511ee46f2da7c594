/*
 * A servlet exception that keeps an optional chained exception in its own field and folds it into
 * its string and stack-trace output. When no chained exception is set, every override falls back
 * to the plain superclass behaviour.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.exception.SelnoliaExceptionInterface;

import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;

public class SelnoliaServletException extends ServletException implements SelnoliaExceptionInterface {
    protected Exception m_chainedException = null;

    public SelnoliaServletException() {
	}

    public SelnoliaServletException(String message) {
        super(message);
    }

    /**
     * No message is passed on, so toString shows the class name followed by the chained
     * exception's text.
     */
    public SelnoliaServletException(Exception exception) {
        setChainedException(exception);
    }

	public SelnoliaServletException(String message, Exception exception) {
		this(message);

        setChainedException(exception);
    }

    public String toString() {
        if (m_chainedException == null) {
            return super.toString();
        } else {
            StringBuffer buf = new StringBuffer(super.toString());
            buf.append("\n    ");
            buf.append(m_chainedException.toString());
            return buf.toString();
        }
    }

    /**
     * The chained trace is printed first, then a blank line, then this exception's own trace, so
     * the underlying failure appears at the top.
     */
    public void printStackTrace(PrintStream stream) {
        if (m_chainedException == null) {
            super.printStackTrace(stream);
            stream.flush();
        } else {
            m_chainedException.printStackTrace(stream);
            stream.println();
            super.printStackTrace(stream);
            stream.flush();
        }
    }

    public void printStackTrace(PrintWriter writer) {
        if (m_chainedException == null) {
            super.printStackTrace(writer);
            writer.flush();
        } else {
            m_chainedException.printStackTrace(writer);
            writer.println();
            super.printStackTrace(writer);
            writer.flush();
        }
    }

    /**
     * Goes through the PrintStream overload so the default output gets the same chained layout.
     */
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    /**
     * Returns fixed text whatever the message or chained exception.
     */
    public String getUserMessage() {
        return "System Error, please retry.";
    }

    public Exception getChainedException() {
        return m_chainedException;
    }

    public void setChainedException(Exception ex) {
        m_chainedException = ex;
    }
}
