package com.selnolia.api.authentication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The credentials a session or a request thread holds, in the order they were added.
 */
public class CredentialCollection implements Serializable {
    private final List<Credential> m_credentials = new ArrayList<Credential>();

    public synchronized void add(Credential credential) {
        m_credentials.add(credential);
    }

    public synchronized void reset() {
        m_credentials.clear();
    }

    public synchronized int getSize() {
        return m_credentials.size();
    }

    public synchronized Iterator getIterator() {
        // A copy, so iterating is unaffected by later add or reset calls from other threads.
        return new ArrayList<Credential>(m_credentials).iterator();
    }

    /** The identity of the given type from the first credential that has one, or null. */
    public synchronized Object getBestIdentity(Class type) {
        // Earlier credentials win: the first one added that has an identity of that type.
        for (Credential credential : m_credentials) {
            Object identity = credential.getIdentifiedObject(type);
            if (identity != null) {
                return identity;
            }
        }
        return null;
    }
}
