package com.selnolia.dcm.bizlet;

import java.io.Serializable;

/**
 * An InputValue Object represents a bit of data that has been entered by the end
 * user at the UI.  As such, an InputValue Object contains a parameterName, which
 * is the "key" used to identify this value in a Request Object.
 *
 * This Base version just holds the InputParameter value, and a Method to determine
 * if the value violates any entry constraints.  This constraint is an optional feature
 * which derived classes may choose to implement.
 *
 * It is generally unnecessary to derive from this Class, as there are already several
 * useful derivative Constraint based Objects.  These include:
 *
 * RangeConstraintViolation - For use with Numeric Data that should lie
 *                            between Lower and Upper Bounds.
 *
 * FormatConstraintViolation - For use with Data that has an applied formatting
 *                             Mask which must be adhered to for the data to be valid.
 */
public class InputValue implements Serializable {



    // *******************************************************************
    // ********************* Members and Accessors ***********************
    // *******************************************************************

    /**
     * The ParameterName is the "Key" used to idenfity this InputValue in its
     * conteining Request Object.
     */
    protected String m_parameterName = null;

    /**
     * The ComponentName is the "Key" used to locate this component.
     */
    protected String m_componentName = null;

    /**
     * The Actual Value entered by the user.
     */
    protected Object m_parameterValue = null;



    // *******************************************************************
    // ************************* Constructors ****************************
    // *******************************************************************

    /**
     * Default Constructor; leaves all attributes unset.
     */
    public InputValue() {
    }

    /**
     * Use an explicit parameterName Constructor
     */
    public InputValue(String componentName, String parameterName) {
        // The value stays null until set, so a value built this way carries only its keys.
        m_componentName = componentName;
        m_parameterName = parameterName;
    }
    
     /**
     * Use an explicit parameterName and parameterValue Constructor
     */
    public InputValue(String componentName, String parameterName, Object parameterValue) {
        m_componentName = componentName;
        m_parameterName = parameterName;
        m_parameterValue = parameterValue;
    }




    // *******************************************************************
    // ******************* "Getter/Setter" Methods ***********************
    // *******************************************************************

    public String getComponentName() {
        return m_componentName;
    }

    public void setComponentName(String value) {
        m_componentName = value;
    }

    public String getParameterName() {
        return m_parameterName;
    }

    public void setParameterName(String value) {
        m_parameterName = value;
    }

    public Object getParameterValue() {
        return m_parameterValue;
    }

    public void setParameterValue(Object value) {
        m_parameterValue = value;
    }



    // *******************************************************************
    // *********************** "Business Methods" ************************
    // *******************************************************************

    /**
     * Detect whether this inputValue is a constraint violation or not.
     *
     * In this base version, this test always returns false as no constraints
     * are applied in the base Class.
     */
    public boolean violateConstraint() {
        // Subclasses override this to report a broken entry constraint; the base value never
        // reports one.
        return false;
    }


}
