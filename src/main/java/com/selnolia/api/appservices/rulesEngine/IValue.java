package com.selnolia.api.appservices.rulesEngine;

/**
 * A typed value. Type codes: 0 string, 1 numeric (Double), 2 list (IListType), 3 integer, 4 long,
 * 6 date (Long milliseconds).
 */
public interface IValue {
    /**
     * Its class follows getType, e.g. Double for 1, Long for 6.
     */
    public Object getValue();

    public int getType();

    /** The numeric value; 0 for types that are not numbers. */
    public double doubleValue();

    public Object clone() throws CloneNotSupportedException;
}
