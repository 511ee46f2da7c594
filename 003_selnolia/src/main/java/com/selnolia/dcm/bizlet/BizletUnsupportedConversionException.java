package com.selnolia.dcm.bizlet;

/**
 * This class is a <code>BizletException</code>.
 * <p>
 * This is thrown during binding when the data conversion cannot be executed.
 *
 **/
public class BizletUnsupportedConversionException extends BizletException {

  /**
   * Thrown when a string value cannot be converted to the requested parameter type.
   */
  public BizletUnsupportedConversionException(String s) {
    super(s);
  }

  public BizletUnsupportedConversionException(String s, Exception ex) {
    super(s, ex);
  }

}
