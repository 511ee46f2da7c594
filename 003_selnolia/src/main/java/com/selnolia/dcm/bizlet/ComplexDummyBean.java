/*
 * Serializable test bean that nests DummyBean values, one singly and several in an array, beside a
 * names array and a Long key, giving a compound type with arrays and a nested bean.
 */
package com.selnolia.dcm.bizlet;

import java.io.Serializable;

public class ComplexDummyBean implements Serializable {
    protected String[] m_names;
    protected Long m_key;
    protected DummyBean m_dBean = null;
    protected DummyBean[] m_beans;

    public ComplexDummyBean()
    {
	super();
    }

    /**
     * The array is kept by reference, so later changes to the caller's array show here.
     */
    public void setNames(String[] value)
    {
        m_names = value;
    }

    public String[] getNames()
    {
        return m_names;
    }

    public void setBeans(DummyBean[] value)
    {
        m_beans = value;
    }

    public DummyBean[] getBeans()
    {
        return m_beans;
    }

    public void setKey(Long value)
    {
        m_key = value;
    }

    public Long getKey()
    {
        return m_key;
    }

    /**
     * The bean property is MyBean while the field is m_dBean, so property-based access must use
     * the name MyBean.
     */
    public void setMyBean(DummyBean value)
    {
        m_dBean = value;
    }

    public DummyBean getMyBean()
    {
        return (m_dBean);
    }
}
