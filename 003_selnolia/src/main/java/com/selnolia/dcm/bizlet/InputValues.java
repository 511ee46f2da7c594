package com.selnolia.dcm.bizlet;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Class is used to communicate validated InputValue Data back to the
 * UI for Correction by the end User.
 */
public class InputValues implements Serializable {



    // *******************************************************************
    // ******************** Data Members and Accessors *******************
    // *******************************************************************

    /**
     * The InputValue Objects that make up this Collection
     */
    protected Hashtable m_values = null;



    /**
     * A Hint for the UI that Lets it know that it is a good idea to Interrogate
     * every object to find out if it contains an ConstraintViolation.
     */
    protected boolean m_containsViolations = false;




    // *******************************************************************
    // *********************** Constructor Methods ***********************
    // *******************************************************************

    /**
     * Create a new, empty InputValues object.
     */
    public InputValues() {
        m_values = new Hashtable();
    }


    /**
     * Add an InputValue to the Receiver
     */
    public void addInputValue(String paramName, InputValue value) {

        // The flag is set only when a ConstraintViolation is added and is never cleared, even if
        // that entry is later replaced.
        if (value instanceof ConstraintViolation) {
            m_containsViolations = true;
        }
        // Adding under an existing name replaces the earlier value, and a null name or value
        // throws NullPointerException.
        m_values.put(paramName, value);
    }


    /**
     * Retrieve an Input Value, by Param Name.
     */
    public InputValue getInputValue(String paramName) {
        return (InputValue)m_values.get(paramName);
    }


    /**
     * Detect whether the collection contains a given InputValue
     */
    public boolean contains(String paramName) {
        return m_values.containsKey(paramName);
    }


    /**
     * Detect if this Collection Contains a ConstraintViolation object
     */
    public boolean containsViolations() {
        return this.m_containsViolations;
    }


    /**
     * Moves a ConstraintViolation from one key to another, updating its
     * parameter name.  Returns the old key, or null if nothing was stored under it.
     */
    String remapKey(String removeParamName,String addParamName) {
        // The cast means a plain InputValue stored under the old key throws ClassCastException,
        // and that entry has already been removed from the table.
        InputValue value = (ConstraintViolation)m_values.remove(removeParamName);
        if (value == null) {
            return null;
        }
        // The parameter name is updated so the stored value matches its new key.
        value.setParameterName(addParamName);
        m_values.put(addParamName,value);
        return removeParamName;
    }

   /**
    * Detect if the Collection Contains no Input Values
    */
   public boolean isEmpty() {
       return m_values.isEmpty();
   }

    /**
     * Get the names of all Input Values in the Receiver
     */
    public Enumeration getInputNames() {
        return m_values.keys();
    }






}
