package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

import java.util.Hashtable;

/**
 * A model group or a model, as the tree and the copy page handle either.
 */
public interface IBizModelGroupsAndModels extends IBizCmgtElement {
    public String getName();

    public Long getParentId();

    public String getPath() throws ICCException;

    public boolean canCopy(Long sourceId) throws ICCException;

    /**
     * Check this before copyChild, since name must be free under this element.
     */
    public boolean doesSpecifiedChildNameExist(String name) throws ICCException;

    /**
     * With deep false, only the element itself is copied.
     */
    public IBizModelGroupsAndModels copyChild(IBizModelGroupsAndModels source, String name, boolean deep, Hashtable conflicts)
            throws ICCException;
}
