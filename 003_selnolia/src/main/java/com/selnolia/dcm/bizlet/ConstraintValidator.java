/*
 * Contract for checking one value and reporting the outcome as a ConstraintViolation.
 */
package com.selnolia.dcm.bizlet;

public interface ConstraintValidator
{
	public ConstraintViolation validate(Object value);
}
