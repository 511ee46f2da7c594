/*
 * Narrows the range violation to Long values. The setters take Long, and the getters cast the
 * inherited Number fields back, failing with ClassCastException if another Number type got stored.
 */
package com.selnolia.dcm.bizlet;

public class LongRangeConstraintViolation extends RangeConstraintViolation {

    // Constructors
    public LongRangeConstraintViolation() {
    }

    /**
     * Min, max and value remain null until set, so the getters return null.
     */
    public LongRangeConstraintViolation(String componentName,
        String parameterName) {
        super(componentName, parameterName);
    }

    public LongRangeConstraintViolation(String componentName,
        String parameterName, Long value, Long min, Long max) {
        super(componentName, parameterName, value, min, max);
    }

    public Long getValue() {
        return (Long) m_value;
    }

    /**
     * Updates only the range field, not the value given to the superclass by the five-argument
     * constructor.
     */
    public void setValue(Long value) {
        m_value = value;
    }

    public Long getMin() {
       return (Long) m_min;
    }

    public void setMin(Long value) {
        m_min = value;
    }

    public Long getMax() {
        return (Long) m_max;
    }

    public void setMax(Long value) {
        m_max = value;
    }

}
