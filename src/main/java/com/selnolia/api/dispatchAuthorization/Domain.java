package com.selnolia.api.dispatchAuthorization;

import java.io.Serializable;

/**
 * A dispatch-authorization domain: the part of the program a request belongs to. A session keeps
 * its data per domain.
 */
public class Domain implements Serializable {
    private final String m_name;

    public Domain(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Equal and hashed by name alone, so any instance of the same name finds the same per-domain
     * data.
     */
    public boolean equals(Object o) {
        return o instanceof Domain && m_name.equals(((Domain) o).m_name);
    }

    public int hashCode() {
        return m_name.hashCode();
    }

    public String toString() {
        return "Domain[" + m_name + "]";
    }
}
