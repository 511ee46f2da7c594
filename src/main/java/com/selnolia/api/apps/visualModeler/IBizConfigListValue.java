/*
 * Declares one value of a list: its text, the key of its list, and how it is created.
 */
package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

/**
 * A value of a list.
 */
public interface IBizConfigListValue {
    public String getValue();

    public void setValue(String value);

    public void setListKey(Long listKey);

    public int create() throws ICCException;
}
