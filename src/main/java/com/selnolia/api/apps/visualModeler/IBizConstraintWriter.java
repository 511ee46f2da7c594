package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

/**
 * Writes a model's constraint tables into its translated XML: the properties, lists, values and
 * rules the configurator reads them from.
 */
public interface IBizConstraintWriter {
    /**
     * Each method appends one section to outBuffer, indented by indent, and returns nothing.
     */
    public void propertiesToXML(StringBuffer outBuffer, int indent) throws ICCException;

    public void listsToXML(StringBuffer outBuffer, int indent) throws ICCException;

    public void propValsToXML(StringBuffer outBuffer, int indent) throws ICCException;

    public void rulesToXML(StringBuffer outBuffer, int indent) throws ICCException;
}
