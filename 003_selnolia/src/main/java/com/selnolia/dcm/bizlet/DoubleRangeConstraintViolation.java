/*
 * Double form of a range violation: it records a parameter whose value fell outside min..max and
 * exposes the value and both bounds as Double. Each getter casts an inherited field, so it assumes
 * a Double was stored, as the typed constructor and setters do.
 */
package com.selnolia.dcm.bizlet;

public class DoubleRangeConstraintViolation extends RangeConstraintViolation 
{

	public DoubleRangeConstraintViolation()
	{
		super();		
	}

	public DoubleRangeConstraintViolation(String instanceID, String paramName)
	{
		super(instanceID, paramName);
	}

	public DoubleRangeConstraintViolation(String instanceID, String paramName, Double value, Double min, Double max)
	{
		super(instanceID, paramName, value, min, max);
	}

	public Double getValue()
	{
		return (Double)m_value;
	}

	public void setValue(Double value)
	{
        m_value = value;
	}

	public Double getMin()
	{
		return (Double)m_min;
	}

	public void setMin(Double value)
	{
        m_min = value;
	}

	public Double getMax()
	{
		return (Double)m_max;
	}

	public void setMax(Double value)
	{
        m_max = value;
	}

}
