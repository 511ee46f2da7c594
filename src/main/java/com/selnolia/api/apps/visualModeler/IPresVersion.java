package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

import java.util.ArrayList;

/**
 * A version of a model: its items, under one root item.
 */
public interface IPresVersion {
    public Long getId();

    /**
     * The key of the model this version belongs to.
     */
    public Long getModelID();

    public IPresItem getRootItem() throws ICCException;

    public ArrayList getItems() throws ICCException;
}
