/*
 * Byte form of a range violation: it records a parameter whose value fell outside min..max and
 * exposes the value and both bounds as Byte. Each getter casts an inherited field, so it assumes a
 * Byte was stored, as the typed constructor and setters do.
 */
package com.selnolia.dcm.bizlet;

public class ByteRangeConstraintViolation extends RangeConstraintViolation 
{

	public ByteRangeConstraintViolation()
	{
		super();		
	}

	public ByteRangeConstraintViolation(String instanceID, String paramName)
	{
		super(instanceID, paramName);
	}

	public ByteRangeConstraintViolation(String instanceID, String paramName, Byte value, Byte min, Byte max)
	{
		super(instanceID, paramName, value, min, max);
	}

	public Byte getValue()
	{
		return (Byte)m_value;
	}

	public void setValue(Byte value)
	{
        m_value = value;
	}

	public Byte getMin()
	{
		return (Byte)m_min;
	}

	public void setMin(Byte value)
	{
        m_min = value;
	}

	public Byte getMax()
	{
		return (Byte)m_max;
	}

	public void setMax(Byte value)
	{
        m_max = value;
	}

}
