package com.selnolia.dcm.bizlet;

/**
 * This class is a <code>BizletException</code>.
 * <p>
 * This is thrown when the Bizlet implementation cannot be created.
 *
 **/
public class CannotCreateBizletException extends BizletException {

  /**
   * Raised when a Bizlet implementation cannot be instantiated.
   */
  public CannotCreateBizletException(String s) {
    super(s);
  }

  public CannotCreateBizletException(String s, Exception ex) {
    super(s, ex);
  }

}
