/*
 * Properties are found by name and read back either whole or converted to a string, a list or one
 * of several numeric forms. Each typed getter declares BadTypeException for a property that holds
 * another type. Writers take a whole property, a whole list, or a name with a value whose Java
 * type picks the overload.
 */
package com.selnolia.api.appservices.rulesEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * The properties of an item, by name.
 */
public interface IPropertyList {
    public boolean exist(String name);

    public boolean remove(String name);

    public IProperty get(String name);

    public String getString(String name) throws BadTypeException;

    public IListType getList(String name) throws BadTypeException;

    public Double getNumeric(String name) throws BadTypeException;

    public double getDouble(String name) throws BadTypeException;

    public Long getLong(String name) throws BadTypeException;

    public Integer getInteger(String name) throws BadTypeException;

    public int getInt(String name) throws BadTypeException;

    public Set keySet();

    public Iterator values();

    public ArrayList getMatching(String props, int typeCode);

    public ArrayList getMatching(String props);

    public void set(IPropertyList list);

    public void set(IProperty prop);

    public void set(String name, Object value, int type);

    public void set(String name, String value);

    public void set(String name, IListType value);

    public void set(String name, Double value);

    /**
     * A date goes in as Long milliseconds, the form IValue gives type code 6.
     */
    public void setDate(String name, Long value);

    public void set(String name, double value);

    public void set(String name, double value, boolean override);

    public void set(String name, Integer value);

    public void set(String name, int value);

    public void addProp(IProperty prop);

    public Object clone();
}
