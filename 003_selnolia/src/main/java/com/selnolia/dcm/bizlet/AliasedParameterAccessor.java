/*
 * Rewrites the root of a parameter name through an alias table, then forwards both getObject calls
 * to the wrapped accessor under the rewritten name. A name whose root has no alias passes through
 * unchanged. The parameter name list is the wrapped accessor's names followed by every alias key,
 * and it is built only once.
 */
package com.selnolia.dcm.bizlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * ParameterAccessor that maps parameter names through an alias table before
 * delegating to another ParameterAccessor.
 */
public class AliasedParameterAccessor implements ParameterAccessor {

    protected ParameterAccessor m_accessor = null;

    protected Hashtable m_mappingTable = null;

    /**
     * Built on the first getParameterNames call and reused after that, so later changes to the
     * alias table do not show in it.
     */
    protected Vector m_paramNameList = null;

    public AliasedParameterAccessor(ParameterAccessor accessor) {
        m_accessor = accessor;
        m_mappingTable = new Hashtable();
    }

    public AliasedParameterAccessor(ParameterAccessor accessor, Hashtable mappingTable) {
        m_accessor = accessor;
        m_mappingTable = mappingTable;
    }

    public Object getObject(Class type, String name) throws BizletException {
        return m_accessor.getObject(type, getMappedName(name));
    }

    public Object getObject(String type, String name) throws BizletException {
        return m_accessor.getObject(type, getMappedName(name));
    }

    public Iterator getParameterNames() throws BizletException {
        if (m_paramNameList == null) constructParameterList();

        return m_paramNameList.iterator();
    }

    protected void constructParameterList() throws BizletException {
        if (m_paramNameList != null) return;

        m_paramNameList = new Vector(5);

        // Adding parameter name that is masked by the alias mapping table.
        for (Iterator it = m_accessor.getParameterNames(); it.hasNext(); ) {
            m_paramNameList.addElement(it.next());
        }

        // Adding parameter name from the mapping table
        for (Enumeration enumeration = m_mappingTable.keys(); enumeration.hasMoreElements(); ) {
            m_paramNameList.addElement(enumeration.nextElement());
        }
    }

    /**
     * The lookup key is the name up to and including its first dot or bracket, when that sign
     * comes after the first character; otherwise it is the whole name. With the entry "items[" to
     * "lines[", the name "items[2].qty" has root "items[" at index 5 and becomes "lines[" plus
     * "2].qty". With "order." to "cart.", the name "order.id" becomes "cart.id". A plain key such
     * as "order" returns its alias with nothing appended.
     */
    private String getMappedName(String name) {
        String rootName = null;
        int prefixIndex = name.indexOf('.');
        if (prefixIndex > 0) rootName = name.substring(0, prefixIndex + 1);
        else rootName = name;

        int bracketIndex = rootName.indexOf('[');
        if (bracketIndex > 0) {
            rootName = rootName.substring(0, bracketIndex + 1);
            prefixIndex = bracketIndex;
        }

        if (m_mappingTable.containsKey(rootName)) {
            String mappedName = (String) m_mappingTable.get(rootName);
            if (prefixIndex > 0) mappedName = mappedName.concat(name.substring(prefixIndex + 1));

            return mappedName;
        } else {
            return name;
        }
    }
}
