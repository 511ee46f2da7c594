/*
 * Wraps a servlet HttpSession and forwards each call to it, so a subclass need override only the
 * calls it handles differently.
 */
package com.selnolia.dcm.caf;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Delegates every HttpSession call to the wrapped session; subclasses override what they keep
 * elsewhere.
 */
public class HttpSessionWrapper implements HttpSession {
    /**
     * Transient, so a serializable subclass does not write the wrapped session; after
     * deserialization this field is null.
     */
    private final transient HttpSession m_session;

    public HttpSessionWrapper(HttpSession session) {
        m_session = session;
    }

    /**
     * Gives direct access to the wrapped session, bypassing any subclass overrides.
     */
    public HttpSession getHttpSession() {
        return m_session;
    }

    public long getCreationTime() {
        return m_session.getCreationTime();
    }

    public String getId() {
        return m_session.getId();
    }

    public long getLastAccessedTime() {
        return m_session.getLastAccessedTime();
    }

    public ServletContext getServletContext() {
        return m_session.getServletContext();
    }

    public void setMaxInactiveInterval(int interval) {
        m_session.setMaxInactiveInterval(interval);
    }

    public int getMaxInactiveInterval() {
        return m_session.getMaxInactiveInterval();
    }

    /** @deprecated as in HttpSession */
    public HttpSessionContext getSessionContext() {
        return m_session.getSessionContext();
    }

    public Object getAttribute(String name) {
        return m_session.getAttribute(name);
    }

    /** @deprecated as in HttpSession */
    public Object getValue(String name) {
        // Goes through this class's getAttribute rather than the wrapped session, so a subclass
        // override of getAttribute also covers getValue; putValue and removeValue do the same with
        // setAttribute and removeAttribute.
        return getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        return m_session.getAttributeNames();
    }

    /** @deprecated as in HttpSession */
    public String[] getValueNames() {
        // Unlike the other value methods, this goes straight to the wrapped session, so an
        // override of getAttributeNames does not change it.
        return m_session.getValueNames();
    }

    public void setAttribute(String name, Object value) {
        m_session.setAttribute(name, value);
    }

    /** @deprecated as in HttpSession */
    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        m_session.removeAttribute(name);
    }

    /** @deprecated as in HttpSession */
    public void removeValue(String name) {
        removeAttribute(name);
    }

    public void invalidate() {
        m_session.invalidate();
    }

    public boolean isNew() {
        return m_session.isNew();
    }
}
