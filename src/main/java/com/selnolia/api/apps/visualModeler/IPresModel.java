package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

import java.util.ArrayList;

/**
 * A model (type 1) or an option class or option item subassembly (2, 3) as its views and callers
 * read it: its place in the model group tree, its latest version and what it defines.
 */
public interface IPresModel {
    public Long getId();

    public Long getParentId();

    /**
     * 1 model, 2 option class subassembly, 3 option item subassembly.
     */
    public Long getType();

    public String getName();

    public String getDescription();

    public String getPath() throws ICCException;

    public String getXMLFilePath();

    public IPresItem getRootItem() throws ICCException;

    public IPresItem getItem() throws ICCException;

    public IPresVersion getLatestVersion() throws ICCException;

    public ArrayList getProperties() throws ICCException;

    public ArrayList getPropertiesInScope() throws ICCException;

    public ArrayList getRules() throws ICCException;

    public ArrayList getRulesInScope() throws ICCException;

    public ArrayList getLists() throws ICCException;

    /**
     * The property of that name among this model's; finding it may need a read.
     */
    public IPresProperty findProperty(String propName) throws ICCException;

    /**
     * Likewise for a list, which a list property's value names.
     */
    public IPresConfigList findList(String listName) throws ICCException;
}
