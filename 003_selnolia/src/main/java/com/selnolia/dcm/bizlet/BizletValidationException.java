package com.selnolia.dcm.bizlet;

/**
 * This class is a <code>ConstraintViolationException</code>.
 * <p>
 * This is thrown during the filtering processing of a method call
 * when the string formatted input to a method violates a constraint.
 *
 **/
public class BizletValidationException extends ConstraintViolationException
{
	protected InputValues m_constrainErrors = null;

	/**
	 * Default constructor, no violation
	 **/
	public BizletValidationException()
	{
        super();
	}        

	public BizletValidationException(String msg)
	{
		super(msg);
	}

	/**
	 * The list holds the violations plus the plain input values, keyed by parameter name; the
	 * message stays unset.
	 */
	public BizletValidationException(InputValues violationList)
	{
		m_constrainErrors = violationList;
	}

	public InputValues getInputValues()
	{
		return m_constrainErrors;
	}

	/**
	 * Replaces the carried list; callers reading the list see the new one.
	 */
	public void setInputValues(InputValues violationList)
	{
		m_constrainErrors = violationList;
	}
}
