package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

/**
 * A constraint table rule as the configurator reads it: its domain (the items of its option
 * classes, by path below the model) and its rows of compatible (inclusions) and incompatible
 * (exclusions) picks as bit strings over the domain.
 */
public interface IBizVmConstraintTable {
    public String getStartDateAsString();

    public String getEndDateAsString();

    /**
     * Check this before writing the table's outputs.
     */
    public boolean getIsValidTable();

    public boolean getHasInclusionsTable();

    public boolean getHasExclusionsTable();

    public int getMessageType() throws ICCException;

    public String getMessage() throws ICCException;

    public String getName();

    public void domainOutput(StringBuffer outBuffer, int aIndent);

    public void inclusionsOutput(StringBuffer outBuffer, int aIndent);

    public void exclusionsOutput(StringBuffer outBuffer, int aIndent);

    /**
     * The number of items in the domain, which is the length of each row's bit string.
     */
    public int getDimension();

    /**
     * The item's position in the domain, which is its bit in each row.
     */
    public int getDomainIndex(String name);
}
