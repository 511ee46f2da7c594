/*
 * Gives the inherited range violation Short-typed accessors. The getters cast the superclass
 * fields m_value, m_min and m_max to Short, and the setters store Shorts there.
 */
package com.selnolia.dcm.bizlet;

public class ShortRangeConstraintViolation extends RangeConstraintViolation {


    public ShortRangeConstraintViolation () {
	super ();
    }

    public ShortRangeConstraintViolation (String componentName, String parameterName) {
	super (componentName, parameterName);
    }

    public ShortRangeConstraintViolation (String componentName, String parameterName, Short value,
					  Short min, Short max) {
	super (componentName, parameterName, value, min, max);
    }

    /**
     * Throws ClassCastException if m_value was set to a non-Short through the superclass.
     */
    public Short getValue () {
	return (Short)m_value;
    }

    public void setValue (Short value) {
	this.m_value = value;
    }

    public Short getMin () {
	return (Short)m_min;
    }

    public void setMin (Short value) {
	this.m_min = value;
    }

    public Short getMax () {
	return (Short)m_max;
    }

    public void setMax (Short value) {
	this.m_max = value;
    }
}
