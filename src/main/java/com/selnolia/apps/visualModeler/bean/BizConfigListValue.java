/*
 * Wraps a ConfigListValue bean so the modeler can set a list value's text and owning list key and
 * then insert it. The public constructor starts from a new bean, and the package-private one wraps
 * a bean the caller already holds.
 */
package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizConfigListValue;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ConfigListValueBean;

/**
 * A value of a list (ConfigListValue).
 */
public class BizConfigListValue implements IBizConfigListValue {
    protected ConfigListValueBean m_bean;

    public BizConfigListValue() {
        this(new ConfigListValueBean());
    }

    BizConfigListValue(ConfigListValueBean bean) {
        m_bean = bean;
    }

    public String getValue() {
        return m_bean.getValue();
    }

    public void setValue(String value) {
        m_bean.setValue(value);
    }

    public void setListKey(Long listKey) {
        m_bean.setListKey(listKey);
    }

    /**
     * The insert happens in its own new DataContext. A persistence failure surfaces as an
     * ICCException, so the 0 return does not signal success or failure.
     */
    public int create() throws ICCException {
        m_bean.persist(new DataContext());
        return 0;
    }
}
