package com.selnolia.dcm.bizlet;

/**
 * This class is a <code>BizletException</code>.
 * <p>
 * This is thrown when the creation of the Invoker object was
 * unsuccessful.
 *
 **/
public class CannotCreateInvokerException extends BizletException {

  /**
   * Raised when the Invoker object cannot be created.
   */
  public CannotCreateInvokerException(String s) {
    super(s);
  }

  public CannotCreateInvokerException(String s, Exception ex) {
    super(s, ex);
  }

}
