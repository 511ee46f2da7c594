/*
 * Serializable test bean with a name and a Long key. DummyBeanValidator checks its Name and Key
 * properties, and DummyBizlet takes it as a parameter.
 */
package com.selnolia.dcm.bizlet;

import java.io.Serializable;

public class DummyBean implements Serializable {
    protected String m_name;
    protected Long m_key;

    public DummyBean()
    {
	super();
    }

    public void setName(String value)
    {
        m_name = value;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * A Long wrapper, so the key may be null.
     */
    public void setKey(Long value)
    {
        m_key = value;
    }

    public Long getKey()
    {
        return m_key;
    }
}
