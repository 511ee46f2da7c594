/*
 * Validates DummyBean properties by name, dispatching "Name" and "Key" to their own checks. Both
 * checks return null, as does any other property name.
 */
package com.selnolia.dcm.bizlet;

public class DummyBeanValidator implements BeanPropertyConstraintValidator
{
	/**
	 * Names match case-sensitively, and the value must fit the cast type: String for Name, Long
	 * for Key.
	 */
	public ConstraintViolation validate(String propertyName, Object value)
	{									
		if (propertyName.equals("Name")){			
			return (validateName((String)value));
		}
		if (propertyName.equals("Key")){			
			return (validateKey((Long)value));
		}
		return (null);	
	}

	public ConstraintViolation validateName(String value)
	{					
		return(null);
	}

	public ConstraintViolation validateKey(Long value)
	{					
		return(null);
	}
}
