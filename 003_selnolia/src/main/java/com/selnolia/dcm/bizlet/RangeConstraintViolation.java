package com.selnolia.dcm.bizlet;

/**
 *  A derived Constraint implementation that may be used to represent
 * a Range based failure condition.  The caller of this object
 * must provide a "real" data type -- an object derived from Number
 * in this instance.
 *
 * This implementation makes no assumptions about the "semantic" data type
 * that you started with; the values can be read back as doubles.
 */
public class RangeConstraintViolation extends ConstraintViolation {


    // Members
    protected Number m_value;

    /**
     * The bounds may be null from the shorter constructors, so the double getters then throw
     * NullPointerException.
     */
    protected Number m_min;

    protected Number m_max;


    // Constructors
    public RangeConstraintViolation() {
    }

    public  RangeConstraintViolation(String componentName, String parameterName) {
        super(componentName, parameterName);
    }

    /**
     * The value goes to the superclass and is also kept here as a Number for numeric reads.
     */
    public  RangeConstraintViolation(String componentName, String parameterName, Number value, Number min, Number max) {
        super(componentName, parameterName, value);
        m_value = value;
        m_min   = min;
        m_max   = max;
    }


    /**
     * Reading as double loses precision for Long values beyond 2^53.
     */
    public double getEnteredValueAsDouble() {
        return m_value.doubleValue();
    }


    public double getMinValueAsDouble() {
        return m_min.doubleValue();
    }


    public double getMaxValueAsDouble() {
        return m_max.doubleValue();
    }



}
