/*
 * Holds the login, authenticator and locale of the user a request is made for, and writes them as
 * a RemoteUser element with UserLogin, UserAuthenticator and UserLocale children, in that order.
 * RemoteUserBuilder fills it through the setters when a request is read. RequestMessage appends it
 * right after the MessageHeader.
 */
package com.selnolia.api.msgService;

import com.selnolia.api.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The user a request message is sent for: login, password (authenticator) and locale, e.g. en_US.
 */
public class RemoteUser {
    private String m_userLogin;

    private String m_userAuthenticator;

    private String m_userLocale;

    public String getUserLogin() {
        return m_userLogin;
    }

    public void setUserLogin(String userLogin) {
        m_userLogin = userLogin;
    }

    public String getUserAuthenticator() {
        return m_userAuthenticator;
    }

    public void setUserAuthenticator(String userAuthenticator) {
        m_userAuthenticator = userAuthenticator;
    }

    public String getUserLocale() {
        return m_userLocale;
    }

    public void setUserLocale(String userLocale) {
        m_userLocale = userLocale;
    }

    /**
     * All three fields are passed to addTextElement whether they are null or not; none is checked
     * here.
     */
    void appendTo(Document doc, Element parent) {
        Element user = XMLUtils.addTextElement(doc, parent, "RemoteUser", null);
        XMLUtils.addTextElement(doc, user, "UserLogin", m_userLogin);
        XMLUtils.addTextElement(doc, user, "UserAuthenticator", m_userAuthenticator);
        XMLUtils.addTextElement(doc, user, "UserLocale", m_userLocale);
    }
}
