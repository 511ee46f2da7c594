/*
 * Combines IValue's typed value with a name, and makes both writable where IPresProperty only
 * reads them.
 */
package com.selnolia.api.appservices.rulesEngine;

/**
 * A named, typed value.
 */
public interface IProperty extends IValue, IPresProperty {
    public String getName();

    public void setName(String name);

    public void setValue(Object value);
}
