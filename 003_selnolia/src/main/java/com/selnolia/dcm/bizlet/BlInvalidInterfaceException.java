package com.selnolia.dcm.bizlet;

/**
 * This class is thrown when a method is called but the interface is not found.
 *
 **/
public class BlInvalidInterfaceException extends BlInterfaceException {

  /**
   * Narrower case where the interface cannot be found at all.
   */
  public BlInvalidInterfaceException(String s) {
    super(s);
  }

}
