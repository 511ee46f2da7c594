package com.selnolia.dcm.bizlet;

/**
 * This class represents a generic ConstraintViolation
 * on an incoming method parameter.
 **/
public class ConstraintViolation extends InputValue
{
	/**
	 * Subclass of InputValue, so a violation can sit in the same list as the plain input values.
	 */
	public ConstraintViolation()
	{
		super();
	}
        
	public ConstraintViolation(String classID, String parameterName)
	{
		super(classID, parameterName);
	}
	
	public ConstraintViolation(String classID, String parameterName, Object value)
	{
		super(classID, parameterName, value);
	}	
        
	/**
	 * Always true here, letting code tell a violation from a plain InputValue in the same list.
	 */
	public boolean violateConstraint()
	{
		return true;
	}
}
