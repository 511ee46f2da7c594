package com.selnolia.dcm.bizlet;

/**
 * This class is a <code>BizletException</code>.
 * <p>
 * This is thrown when a method is called but the interface is invalid.
 *
 **/
public class BlInterfaceException extends BizletException {

  /**
   * Raised when the called interface is invalid.
   */
  public BlInterfaceException(String s) {
      super(s);
  }

  public BlInterfaceException(String s, Exception e) {
      super(s, e);
  }

}
