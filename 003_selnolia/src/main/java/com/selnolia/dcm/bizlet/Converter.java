/*
 * Builds an object for the named parameter, reading raw values through the given accessor;
 * CompoundDataTypeAccessor calls it for registered types.
 */
package com.selnolia.dcm.bizlet;

public interface Converter {

  public Object convert(String name, ParameterAccessor pa) throws BizletUnsupportedConversionException;


}
