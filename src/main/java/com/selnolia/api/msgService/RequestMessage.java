/*
 * Builds a request on the XMLMessage layout, adding only a RemoteUser after the MessageHeader. The
 * request builder fills one while parsing; it can also be built directly from a header and a user.
 */
package com.selnolia.api.msgService;

import com.selnolia.api.dataservices.IData;
import com.selnolia.api.exception.SelnoliaException;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A request message: MessageHeader, RemoteUser and the business objects of the request.
 */
public class RequestMessage extends XMLMessage {
    private RemoteUser m_remoteUser;

    public RequestMessage() {
    }

    public RequestMessage(MessageHeader messageHeader, RemoteUser remoteUser) {
        setMessageHeader(messageHeader);
        m_remoteUser = remoteUser;
    }

    public RemoteUser getRemoteUser() {
        return m_remoteUser;
    }

    public void setRemoteUser(RemoteUser remoteUser) {
        m_remoteUser = remoteUser;
    }

    /**
     * Appends each bean. The request builder calls this once per business object, so the order
     * follows the document.
     */
    public void setDataBean(IData bean) {
        addDataBean(bean);
    }

    public void printXML(OutputStream out) throws SelnoliaException {
        try {
            // An IOException from writing is rethrown wrapped in a SelnoliaException.
            write(out);
        } catch (IOException e) {
            throw new SelnoliaException(e);
        }
    }

    void appendHeaders(Document doc, Element root) {
        // With no RemoteUser set, the MessageHeader is followed directly by the business objects.
        if (m_remoteUser != null) {
            m_remoteUser.appendTo(doc, root);
        }
    }
}
