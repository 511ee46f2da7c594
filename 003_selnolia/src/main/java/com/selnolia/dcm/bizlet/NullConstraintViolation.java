package com.selnolia.dcm.bizlet;

/**
 * Objects of this Class are used by the UI to detect a situation that
 * a required parameterValue has not been provided.
 */
public class NullConstraintViolation extends ConstraintViolation {


    // *******************************************************************
    //  Constructors
    // *******************************************************************

    /**
     * Create an empty constructor that can be used during serialization.
     */
    public NullConstraintViolation() {
    }

    /**
     * Create an Explicit NullConstraintViolation w/ the name of the component & parameter which violated.
     */
    public NullConstraintViolation(String componentName,
        String parameterName) {
        // No value is recorded, because the violation is that the value was missing.
        super(componentName, parameterName, null);

    }


}
