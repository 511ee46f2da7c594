package com.selnolia.api.appservices.rulesEngine;

import java.util.List;

/**
 * A named list of string values, the value of a list property.
 */
public interface IListType {
    public String getListName();

    public void setListName(String name);

    /** Adds the lines of the given text as values. */
    public void setListValue(String values);

    /**
     * Adds one value, where setListValue adds one per line.
     */
    public void addListValue(String value);

    public void removeListValue(String value);

    public void clear();

    public List getValues();
}
