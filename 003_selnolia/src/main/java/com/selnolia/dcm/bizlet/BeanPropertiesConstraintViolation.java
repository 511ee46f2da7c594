/*
 * Collects the input values of a bean's properties, keyed by parameter name, while the object
 * itself always reports a constraint violation. Adding a value that is itself a
 * ConstraintViolation sets a flag that containsViolations() returns.
 */
package com.selnolia.dcm.bizlet;

import java.util.Hashtable;

public class BeanPropertiesConstraintViolation extends ConstraintViolation
{
    protected Hashtable m_values = null;
    /**
     * Set once any added value is a ConstraintViolation and never cleared, even if that entry is
     * later overwritten by a valid value.
     */
    protected boolean m_containsViolations = false;

    public BeanPropertiesConstraintViolation()
    {
        super();
        m_values = new Hashtable();
    }

    public BeanPropertiesConstraintViolation(String componentName, String parameterName)
    {
        super(componentName, parameterName);
        m_values = new Hashtable();
    }

    public BeanPropertiesConstraintViolation(String component, String parameterName, Object parameterValue)
    {
        super(component, parameterName, parameterValue);
        m_values = new Hashtable();
    }

    /**
     * Always true, so this object counts as a violation even when isEmpty() is true and
     * containsViolations() is false.
     */
    public boolean violateConstraint()
    {
        return true;
    }

    public void addPropertyValue(String paramName, InputValue value)
    {
        if (value instanceof ConstraintViolation)
        {
            m_containsViolations = true;
        }
        // Hashtable rejects a null name or value with NullPointerException, and a duplicate name
        // replaces the earlier value.
        m_values.put(paramName, value);
    }

    public InputValue getPropertyValue(String paramName)
    {
        return (InputValue)m_values.get(paramName);
    }

    public boolean contains(String paramName)
    {
        return m_values.containsKey(paramName);
    }

    public boolean containsViolations()
    {
        return m_containsViolations;
    }

    public boolean isEmpty()
    {
        return m_values.isEmpty();
    }

}
