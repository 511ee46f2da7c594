/*
 * Wraps one list row in a bean and reaches its values through the list's key, using the static
 * helpers `restore` and `eraseAll`. Reads, copies and XML output all go through `getValues`, which
 * wraps each value bean in a `BizConfigListValue`. Removal clears the values before the list row
 * itself.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.api.apps.visualModeler.IBizConfigList;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ConfigListBean;
import com.selnolia.bean.simple.ConfigListValueBean;
import com.selnolia.bean.simple.ConfigListValueListBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of values defined on a model group or model (ConfigList, values in ConfigListValue).
 */
public class BizConfigList implements IBizConfigList {
    /**
     * Starts as an empty bean so the setters work before `create`; `setListBean` swaps in a loaded
     * row instead.
     */
    protected ConfigListBean m_bean = new ConfigListBean();

    public void setListBean(ConfigListBean listBean) {
        m_bean = listBean;
    }

    public Long getId() {
        return m_bean.getListKey();
    }

    public String getName() {
        return m_bean.getName();
    }

    public void setName(String name) {
        m_bean.setName(name);
    }

    public void setDescription(String description) {
        m_bean.setDescription(description);
    }

    public Long getParentKey() {
        return m_bean.getParentKey();
    }

    public void setParentKey(Long parentKey) {
        m_bean.setParentKey(parentKey);
    }

    /** The values in the order they were added. */
    public ArrayList getValues() throws ICCException {
        ArrayList ret = new ArrayList();
        // Filters the value beans on this list's key. `ListValueKey` is passed here but not in
        // `removeListVals`.
        for (Iterator i = restore(new ConfigListValueListBean(), "ListKey", getId(), "ListValueKey").iterator(); i.hasNext();) {
            ret.add(new BizConfigListValue((ConfigListValueBean) i.next()));
        }
        return ret;
    }

    /**
     * Creating and updating take the same path: the bean's `persist` decides what happens, and
     * both always return 0.
     */
    public int create() throws ICCException {
        return update();
    }

    public int update() throws ICCException {
        m_bean.persist(new DataContext());
        return 0;
    }

    public int remove() throws ICCException {
        // The values are found by this list's key, so they are cleared first, while the list row
        // still exists.
        removeListVals();
        m_bean.erase();
        m_bean.persist(new DataContext());
        return 0;
    }

    public void removeListVals() throws ICCException {
        eraseAll(restore(new ConfigListValueListBean(), "ListKey", getId()));
    }

    /** A copy of the list with its values on another model group or model. */
    void copyTo(Long parentKey) throws ICCException {
        // The values are read before the copy exists. Each new value then takes the key that
        // `copy.getId()` reports once `create()` has run.
        ArrayList values = getValues();
        BizConfigList copy = new BizConfigList();
        copy.setName(getName());
        copy.setParentKey(parentKey);
        copy.create();
        for (Iterator i = values.iterator(); i.hasNext();) {
            BizConfigListValue value = new BizConfigListValue();
            value.setListKey(copy.getId());
            value.setValue(((BizConfigListValue) i.next()).getValue());
            value.create();
        }
    }

    public void toXML(StringBuffer outBuffer, int indent) throws ICCException {
        // The list opens on a new indented line, and its values follow inline. A list with values
        // "a" and "b" gives `<list name="..."><listval value="a"/><listval value="b"/></list>`. An
        // empty list gives `<list name="..."></list>`.
        outBuffer.append("\n").append(getIndentation(indent)).append("<list name=\"").append(escapeXML(getName())).append("\">");
        for (Iterator i = getValues().iterator(); i.hasNext();) {
            outBuffer.append("<listval value=\"").append(escapeXML(((BizConfigListValue) i.next()).getValue())).append("\"/>");
        }
        outBuffer.append("</list>");
    }
}
