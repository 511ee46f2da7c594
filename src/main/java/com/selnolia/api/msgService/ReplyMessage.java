/*
 * Builds a reply on the shared XMLMessage layout. After the MessageHeader it writes the
 * ReplyHeader and then the Errors, each only when set, followed by the data beans.
 */
package com.selnolia.api.msgService;

import com.selnolia.dataservices.DataBean;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A reply message: MessageHeader, ReplyHeader, the Errors of a failure and the business objects of
 * the reply.
 */
public class ReplyMessage extends XMLMessage {
    private ReplyHeader m_replyHeader;

    private Errors m_errors;

    public void setReplyHeader(ReplyHeader replyHeader) {
        m_replyHeader = replyHeader;
    }

    public void setErrors(Errors errors) {
        m_errors = errors;
    }

    /**
     * Appends rather than replaces, so each call adds another business object to the reply.
     */
    public void setDataBean(DataBean bean) {
        addDataBean(bean);
    }

    /**
     * An IOException passes straight through, unlike RequestMessage.printXML, which wraps it.
     */
    public void printXML(OutputStream out) throws IOException {
        write(out);
    }

    void appendHeaders(Document doc, Element root) {
        if (m_replyHeader != null) {
            m_replyHeader.appendTo(doc, root);
        }
        if (m_errors != null) {
            m_errors.appendTo(doc, root);
        }
    }
}
