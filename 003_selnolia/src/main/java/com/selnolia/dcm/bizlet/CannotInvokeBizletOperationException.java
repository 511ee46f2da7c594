package com.selnolia.dcm.bizlet;

/**
 * This class is a <code>BizletException</code>.
 * <p>
 * This is thrown when an attempt to invoke a Bizlet operation fails.
 *
 **/
public class CannotInvokeBizletOperationException extends BizletException {

  /**
   * Raised when calling a Bizlet operation fails.
   */
  public CannotInvokeBizletOperationException(String s) {
      super(s);
  }

  public CannotInvokeBizletOperationException(String s, Exception ex) {
      super(s, ex);
  }

}
