package com.selnolia.api.authentication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Proof of who a caller is: the identities it was issued for, e.g. a user (IUser) and the user's
 * key (Long), or the service that asked for it. A login that was refused gives a credential with
 * no identity and notifications that say why.
 */
public class Credential implements Serializable {
    private final Object[] m_identities;

    private final List m_notifications = new ArrayList();

    /**
     * With no arguments the identities are empty, so every lookup gives null.
     */
    public Credential(Object... identities) {
        m_identities = identities;
    }

    /** The identity of this credential that is of the given type, or null. */
    public Object getIdentifiedObject(Class type) {
        // First match in the order given; Object.class matches the first identity.
        for (int i = 0; i < m_identities.length; i++) {
            if (type.isInstance(m_identities[i])) {
                return m_identities[i];
            }
        }
        return null;
    }

    public void addNotification(String notification) {
        m_notifications.add(notification);
    }

    public boolean hasNotifications() {
        return !m_notifications.isEmpty();
    }

    /** The notifications (Strings) of the issuer, in the order they were added. */
    public List getNotifications() {
        // The list itself, so additions made through it show up here.
        return m_notifications;
    }

    public String toString() {
        return "Credential" + java.util.Arrays.toString(m_identities);
    }
}
