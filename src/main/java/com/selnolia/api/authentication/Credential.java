package com.selnolia.api.authentication;

import java.io.Serializable;

/**
 * Proof of who a caller is: the identities it was issued for, e.g. a user (IUser) and the user's
 * key (Long), or the service that asked for it.
 */
public class Credential implements Serializable {
    private final Object[] m_identities;

    public Credential(Object... identities) {
        m_identities = identities;
    }

    /** The identity of this credential that is of the given type, or null. */
    public Object getIdentity(Class type) {
        for (int i = 0; i < m_identities.length; i++) {
            if (type.isInstance(m_identities[i])) {
                return m_identities[i];
            }
        }
        return null;
    }

    public String toString() {
        return "Credential" + java.util.Arrays.toString(m_identities);
    }
}
