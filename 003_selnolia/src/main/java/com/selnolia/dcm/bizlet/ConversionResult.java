package com.selnolia.dcm.bizlet;

/**
 * Result of a Converter.convert 
 **/
public class ConversionResult
{
	/**
	 * A null violation means the conversion succeeded.
	 */
	protected ConstraintViolation m_violation=null;
	protected Object m_value;

	/**
	 * Default constructor, no value and no violation
	 **/
	public ConversionResult()
	{
		super();
	}

	// for convenience
	/**
	 * Initialize a successful conversion result with value=value
	 * 
	 * @param value the converted Object
	 **/
	public ConversionResult(Object value)
	{
		m_value = value;
		m_violation = null;
	}

	// for convenience
	/**
	 * Initialize a NON successful conversion result with a failure result 
	 * @param value the violation for the conversion failure
	 **/
	public ConversionResult(ConstraintViolation value)
	{
		m_value = null;
		m_violation = value;
	}
	
	
	public void setViolation(ConstraintViolation value)
	{
            m_violation = value;
	}

	public ConstraintViolation getViolation()
	{
            return m_violation;
	}

	/**
	 * Determine if the conversion was successful by testing that 
	 * there was no violation
	 **/
	public boolean isConversionOk()
	{
	  // Success depends only on the violation; a successful result may still hold a null value.
	  return (m_violation == null);
	}

	public void setValue(Object value)
	{
            m_value = value;
	}

	public Object getValue()
	{
            return m_value;
	}
}
