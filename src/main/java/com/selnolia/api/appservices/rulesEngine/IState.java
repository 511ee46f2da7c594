/*
 * Entries are reached by name, or by path and name, and read as a string, a list, an integer or a
 * whole IProperty. Those readers declare BadTypeException for a value of another type. The
 * matching calls gather every entry, property or numeric value that answers to one name. Whole
 * states can be merged in, with or without a prefix, and setLog replaces the trace list outright.
 */
package com.selnolia.api.appservices.rulesEngine;

import java.util.ArrayList;

/**
 * The properties (entries at paths) that rules read and write while they fire, with the current
 * and parent objects, the error and stop flags and the trace log.
 */
public interface IState {
    /**
     * The current and parent objects are untyped, so callers cast them back to whatever they
     * stored.
     */
    public void setCurrentObject(Object o);

    public Object getCurrentObject();

    public void setParentObject(Object o);

    public Object getParentObject();

    public void add(String path, IProperty prop, int qty);

    public void add(IState state);

    public void add(IState state, String prefix);

    public ArrayList getProperties();

    public int remove(String name);

    public IStateEntry getStateEntry(String path, String name);

    public IStateEntry getStateEntry(String name);

    public String getStringProperty(String name) throws BadTypeException;

    public IProperty getProperty(String name) throws BadTypeException;

    public IListType getListProperty(String name) throws BadTypeException;

    public Integer getIntegerProperty(String name) throws BadTypeException;

    public ArrayList buildMatchingEntriesList(String name);

    public ArrayList getMatchingProperties(String name);

    public double[] getMatchingNumericProperties(String name);

    public boolean exists(String name);

    public boolean getIsError();

    public void setIsError(boolean error);

    public boolean getStopFiring();

    public void setStopFiring(boolean stop);

    public void log(String message);

    public ArrayList getLog();

    public void setLog(ArrayList log);
}
