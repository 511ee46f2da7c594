/*
 * Constraint violation that also records, as text, the condition the parameter value had to meet,
 * such as "stringParam.length()>9" in DummyBizletValidator.
 */
package com.selnolia.dcm.bizlet;

/**
 * This represents a Constraint Violation defined by an
 * expression in a <code>BizletValidator</code>.
 * @see com.selnolia.dcm.bizlet.BizletValidator
 **/
public class ExpressionConstraintViolation extends ConstraintViolation
{
	/**
	 * Holds the required condition, not the failed one; the default and two-argument constructors
	 * leave it null until setExpression is called.
	 */
	protected String m_expression;

	public ExpressionConstraintViolation()
	{
		super();
	}

	public ExpressionConstraintViolation(String instanceID, String paramName)
	{
		super(instanceID, paramName);
	}

	public ExpressionConstraintViolation(String instanceID, String paramName, Object value, String expression)
	{
		super(instanceID, paramName, value);
		m_expression = expression;
	}

	public String getExpression()
	{
		return m_expression;
	}

	public void setExpression(String value)
	{
        m_expression = value;
	}

}
