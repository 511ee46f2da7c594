/*
 * Narrows the range violation to Integer values. The setters accept only Integer, while the
 * getters cast the inherited Number fields, which throws ClassCastException if another Number type
 * was stored through the superclass.
 */
package com.selnolia.dcm.bizlet;

public class IntegerRangeConstraintViolation extends RangeConstraintViolation {

    // Constructors
    public IntegerRangeConstraintViolation() {
    }

    /**
     * Value, min and max stay null here, so the getters return null until the setters are called.
     */
    public IntegerRangeConstraintViolation(String componentName,
        String parameterName) {
        super(componentName, parameterName);
    }

    public IntegerRangeConstraintViolation(String componentName,
        String parameterName, Integer value, Integer min, Integer max) {
        super(componentName, parameterName, value, min, max);
    }

    public Integer getValue() {
        return (Integer) m_value;
    }

    /**
     * Changes only the range field, not the value this class's five-argument constructor passed up
     * the hierarchy.
     */
    public void setValue(Integer value) {
        m_value = value;
    }

    public Integer getMin() {
       return (Integer) m_min;
    }

    public void setMin(Integer value) {
        m_min = value;
    }

    public Integer getMax() {
        return (Integer) m_max;
    }

    public void setMax(Integer value) {
        m_max = value;
    }

}
