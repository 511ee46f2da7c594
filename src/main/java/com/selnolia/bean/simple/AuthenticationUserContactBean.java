package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A user's login contact: the user's login, the digest of the password, the user's partner and
 * locale. The plain-text password is transient: it is held for the login check and never stored.
 */
public class AuthenticationUserContactBean extends DataBean {
    /**
     * transient, so Java serialization drops it and a deserialized bean holds null.
     */
    private transient String m_plainTextUserAuthenticator = null;

    public Long getUserKey() {
        return getLong("UserKey");
    }

    public Long getPartnerKey() {
        return getLong("PartnerKey");
    }

    public Long getRootPartnerKey() {
        return getLong("RootPartnerKey");
    }

    public String getUserLogin() {
        return getString("UserLogin");
    }

    public String getUserAuthenticator() {
        return getString("UserAuthenticator");
    }

    public String getLocaleName() {
        return getString("LocaleName");
    }

    /**
     * Only the value set on this instance. Nothing here reads it from the stored data.
     */
    public String getPlainTextUserAuthenticatorTransient() {
        return m_plainTextUserAuthenticator;
    }

    public void setPlainTextUserAuthenticatorTransient(String value) {
        m_plainTextUserAuthenticator = value;
    }
}
