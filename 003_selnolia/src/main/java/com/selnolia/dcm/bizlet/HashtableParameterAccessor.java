/*
 * Backs parameter lookups with a Hashtable. add stores a value under its name, getRawValue reads
 * it back, and both name methods walk the keys of that same table.
 */
package com.selnolia.dcm.bizlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

class HashtableParameterAccessor extends AbstractParameterAccessor {


    Hashtable m_table;


    /**
     * Keeps the given table itself, so add calls write into the caller's table.
     */
    public HashtableParameterAccessor(Hashtable table) {
        m_table = table;
    }

    public HashtableParameterAccessor() {
        m_table = new Hashtable();
    }


    /**
     * Hashtable rejects a null name or value with NullPointerException, and adding an existing
     * name replaces the earlier value.
     */
    public void add(String name, Object obj) {
        m_table.put(name, obj);
    }

    protected Object getRawValue(String paramName) {
        return m_table.get(paramName);
    }

    /**
     * Get all Parameter Names.
     */
    public Enumeration getParameterNameEnumeration() {
        return m_table.keys();
    }

    /**
     * Get all Parameter Names.
     */
    protected Iterator getRawParameterNames() {
        return m_table.keySet().iterator();
    }

}
