package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

import java.util.ArrayList;

/**
 * A named list of values; a list property's value names one.
 */
public interface IPresConfigList {
    public Long getId();

    public String getName();

    /**
     * The list's values; reading them may fail, hence ICCException.
     */
    public ArrayList getValues() throws ICCException;
}
