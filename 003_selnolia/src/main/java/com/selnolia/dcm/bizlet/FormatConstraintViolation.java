/*
 * Records a constraint violation for a parameter that must match a format mask. Every constructor
 * passes null as the third argument to the superclass. The mask stays null unless the
 * three-argument constructor or setFormatMask sets it.
 */
package com.selnolia.dcm.bizlet;

public class FormatConstraintViolation extends ConstraintViolation {

    // Fields
    protected String m_formatMask;

    // Constructors
    public FormatConstraintViolation() {
    }

    /**
     * The component name is passed up as null, so only the parameter name identifies this
     * violation.
     */
    public  FormatConstraintViolation(String parameterName) {
        super(null, parameterName, null);
    }

    public FormatConstraintViolation(String componentName, String parameterName) {
        super(componentName, parameterName, null);
    }

    /**
     * This is the only constructor that stores the mask.
     */
    public FormatConstraintViolation(String componentName, String
        parameterName, String formatMask) {
        super(componentName, parameterName, null);
        m_formatMask = formatMask;
    }


    // Getters/Setters

    public String getFormatMask() {
        return m_formatMask;
    }

    public void setFormatMask(String value) {
        m_formatMask = value;
    }

}
