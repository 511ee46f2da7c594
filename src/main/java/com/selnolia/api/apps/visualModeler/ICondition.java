package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

/**
 * A rule a compilation plugin adds to a translated model.
 */
public interface ICondition {
    /**
     * Appends this rule as XML to outBuffer at the given indent.
     */
    public void toXML(StringBuffer outBuffer, int indent) throws ICCException;
}
