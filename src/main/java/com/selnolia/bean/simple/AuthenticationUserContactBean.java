package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A user's login contact. The plain-text password is transient: it is held for the login check
 * and never stored.
 */
public class AuthenticationUserContactBean extends DataBean {
    private transient String m_plainTextUserAuthenticator = null;

    public String getPlainTextUserAuthenticatorTransient() {
        return m_plainTextUserAuthenticator;
    }

    public void setPlainTextUserAuthenticatorTransient(String value) {
        m_plainTextUserAuthenticator = value;
    }
}
