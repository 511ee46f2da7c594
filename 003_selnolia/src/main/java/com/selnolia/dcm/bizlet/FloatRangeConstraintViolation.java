/*
 * Float form of a range violation: it records a parameter whose value fell outside min..max and
 * exposes the value and both bounds as Float. Each getter casts an inherited field, so it assumes
 * a Float was stored, as the typed constructor and setters do.
 */
package com.selnolia.dcm.bizlet;

public class FloatRangeConstraintViolation extends RangeConstraintViolation 
{

	public FloatRangeConstraintViolation()
	{
		super();		
	}

	public FloatRangeConstraintViolation(String instanceID, String paramName)
	{
		super(instanceID, paramName);
	}

	public FloatRangeConstraintViolation(String instanceID, String paramName, Float value, Float min, Float max)
	{
		super(instanceID, paramName, value, min, max);
	}

	public Float getValue()
	{
		return (Float)m_value;
	}

	public void setValue(Float value)
	{
        m_value = value;
	}

	public Float getMin()
	{
		return (Float)m_min;
	}

	public void setMin(Float value)
	{
        m_min = value;
	}

	public Float getMax()
	{
		return (Float)m_max;
	}

	public void setMax(Float value)
	{
        m_max = value;
	}

}
