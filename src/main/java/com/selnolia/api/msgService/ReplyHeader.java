package com.selnolia.api.msgService;

import com.selnolia.api.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The ReplyHeader of a reply: its status code (0 for success, see MessageStatusCodes) and the id of
 * the request message it answers.
 */
public class ReplyHeader {
    private final Long m_replyStatusCode;

    private String m_inResponseToID;

    public ReplyHeader(Long replyStatusCode) {
        m_replyStatusCode = replyStatusCode;
    }

    public void setInResponseToID(String inResponseToID) {
        m_inResponseToID = inResponseToID;
    }

    void appendTo(Document doc, Element parent) {
        Element header = XMLUtils.addTextElement(doc, parent, "ReplyHeader", null);
        // String.valueOf writes the text "null" for a null code, not an empty value.
        XMLUtils.addTextElement(doc, header, "ReplyStatusCode", String.valueOf(m_replyStatusCode));
        // Written even when no request id was set.
        XMLUtils.addTextElement(doc, header, "InResponseToID", m_inResponseToID);
    }
}
