package com.selnolia.api.appservices.rulesEngine;

/**
 * The read side of a property, as the presentation sees it.
 */
public interface IPresProperty {
    public String getName();

    /**
     * A type code of IValue: 0 string, 1 numeric, 2 list, and so on.
     */
    public int getType();

    public Object getValue();
}
