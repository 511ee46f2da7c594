/*
 * Holds the lists that a model's translation shares among its items and hands back the same list
 * objects it was given. It also caches items looked up by key. getDomainItem() scans the list set
 * through setItemList(), so that setter must run before any lookup.
 */
package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.ICompileContext;
import com.selnolia.api.exception.ICCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The lists a model's translation reads once and its items share, and the items its constraint
 * tables name (from the version's items, else read by key), each read once.
 */
public class CompileContext implements ICompileContext {
    private ArrayList m_propertiesInScope;
    private ArrayList m_itemList;
    private ArrayList m_propValList;
    private ArrayList m_itemRuleList;
    private ArrayList m_rootItemList;
    private HashMap m_modelGroupsAndModelsMap;
    /**
     * Each key keeps one item for the life of the context, so repeated lookups of a key return the
     * same object.
     */
    private final HashMap m_domainItems = new HashMap();

    public void setPropertiesInScope(ArrayList props) {
        m_propertiesInScope = props;
    }

    public ArrayList getItemList() {
        return m_itemList;
    }

    public void setItemList(ArrayList items) {
        m_itemList = items;
    }

    public ArrayList getPropValList() {
        return m_propValList;
    }

    public void setPropValList(ArrayList propVals) {
        m_propValList = propVals;
    }

    public ArrayList getItemRuleList() {
        return m_itemRuleList;
    }

    public void setItemRuleList(ArrayList itemRules) {
        m_itemRuleList = itemRules;
    }

    public void setRootItemList(ArrayList rootItems) {
        m_rootItemList = rootItems;
    }

    public void setModelGroupsAndModelsMap(HashMap map) {
        m_modelGroupsAndModelsMap = map;
    }

    /**
     * Looks in the cache first, then scans the item list for a matching id, and only then builds a
     * BizItem from the key. For example, key 42 found in the list yields that list entry, and key
     * 99 not in the list yields new BizItem(99); either result is cached.
     */
    public IBizItem getDomainItem(Long key) throws ICCException {
        IBizItem item = (IBizItem) m_domainItems.get(key);
        if (item == null) {
            // The loop stops at the first item whose id matches.
            for (Iterator i = m_itemList.iterator(); item == null && i.hasNext();) {
                IBizItem candidate = (IBizItem) i.next();
                item = candidate.getId().equals(key) ? candidate : null;
            }
            item = item != null ? item : new BizItem(key);
            m_domainItems.put(key, item);
        }
        return item;
    }
}
