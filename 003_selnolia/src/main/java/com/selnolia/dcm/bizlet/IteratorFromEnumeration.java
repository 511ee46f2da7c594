package com.selnolia.dcm.bizlet;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * This helper class wraps an existing Enumeration with an Iterator
 * interface.
 */
class IteratorFromEnumeration implements Iterator {

    /**
     * Adapter whose iteration is fully driven by the wrapped Enumeration.
     */
    Enumeration m_en;

    public IteratorFromEnumeration(Enumeration en) {
        m_en = en;
    }
        
    public boolean hasNext() {
        return m_en.hasMoreElements();
    }

    public Object next() {
        return m_en.nextElement();
    }

    /**
     * Removal is not supported, and this call leaves the underlying elements unchanged.
     */
    public void remove() {
        // no op
    }
}
