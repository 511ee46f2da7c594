package com.selnolia.dcm.bizlet;

/**
 * Interface for the validation of individual bean properties.  By
 * implementing this interface on the bean itself, the bean can perform self
 * validations, which can give the bean more flexibility.
 */
public interface BeanPropertyConstraintValidator
{
    /**
     * Returns a ConstraintViolation describing the failure for this property.
     */
    public ConstraintViolation validate(String propertyName, Object propertyValue);
}
