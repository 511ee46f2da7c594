/*
 * Writes one error of a failure reply into a DOM tree: an Error element with an ErrorCode when one
 * was set, the throwable's toString() as ErrorMessage, and the printed stack trace as a StackTrace
 * element. The code is optional and can be set after construction.
 */
package com.selnolia.api.msgService;

import com.selnolia.api.xml.XMLUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One error of a failure reply: its code, if any, the exception's text and its stack trace.
 */
public class Error {
    private final Throwable m_throwable;

    private Long m_errorCode;

    public Error(Throwable throwable) {
        m_throwable = throwable;
    }

    public void setErrorCode(Long errorCode) {
        m_errorCode = errorCode;
    }

    /**
     * Children are added in a fixed order: code, message, trace. Each call builds a new subtree
     * under the given parent.
     */
    void appendTo(Document doc, Element parent) {
        Element error = XMLUtils.addTextElement(doc, parent, "Error", null);
        if (m_errorCode != null) {
            XMLUtils.addTextElement(doc, error, "ErrorCode", m_errorCode.toString());
        }
        XMLUtils.addTextElement(doc, error, "ErrorMessage", m_throwable.toString());
        // A throwable whose stack trace is empty gets no StackTrace element at all.
        if (m_throwable.getStackTrace().length > 0) {
            StringWriter trace = new StringWriter();
            m_throwable.printStackTrace(new PrintWriter(trace));
            // The trace goes into a CDATA section, so its angle brackets and line breaks are kept
            // as printed.
            XMLUtils.addTextElement(doc, error, "StackTrace", null).appendChild(doc.createCDATASection(trace.toString()));
        }
    }
}
