/*
 * Builds an object for the named parameter through a ParameterAccessor, failing with
 * BizletUnsupportedConversionException.
 */
package com.selnolia.dcm.bizlet;

public interface DataConverter {

     public Object convert(String name, ParameterAccessor pa)
	throws BizletUnsupportedConversionException;

}
