package com.selnolia.dcm.bizlet;

/**
 * Unchecked exception carrying a single constraint violation.
 */
public class ConstraintViolationException extends com.selnolia.api.exception.SelnoliaRuntimeException
{
	protected ConstraintViolation m_constrainViolation = null;

	/**
	 * Default constructor, no violation
	 **/
	public ConstraintViolationException()
	{
		super();
	}
	
	public ConstraintViolationException(String msg)
	{
            super(msg);
	}

	/**
	 * Construct a violation exception for the given violation.
	 **/
	public ConstraintViolationException(ConstraintViolation violation)
	{
            // No message is set; the detail is carried in the violation.
            super();
            m_constrainViolation = violation;
	}
	
	/**
	 * Get the violation carried by this exception.
	 **/
	public ConstraintViolation getViolation()
	{
            return m_constrainViolation;
	}
	
	/**
	 * Set the violation carried by this exception.
	 **/
	public void setViolation(ConstraintViolation violation)
	{
            m_constrainViolation = violation;
	}
	
}
