/*
 * Adds a set of possible values to the inherited violation. Only the four-argument constructor
 * stores that set; with the other constructors getPossibleValues returns null.
 */
package com.selnolia.dcm.bizlet;

import java.util.Set;

public class SetConstraintViolation extends ConstraintViolation{

    protected Set m_possibleValues;

    public SetConstraintViolation () {
	super ();
    }
    public SetConstraintViolation (String componentName, String parameterName) {
	super (componentName, parameterName);
    }

    public SetConstraintViolation (String componentName, String parameterName, Object value, Set values) {
	super (componentName, parameterName, value);
	m_possibleValues = values;
    }

    public Set getPossibleValues () {
	return m_possibleValues;
    }

}
