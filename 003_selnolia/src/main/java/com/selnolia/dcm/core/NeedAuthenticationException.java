/*
 * An ICCException subtype whose three constructors pass a message, a cause, or both straight to
 * the superclass.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.exception.ICCException;

public class NeedAuthenticationException extends ICCException {
  public NeedAuthenticationException(String msg) {
    super(msg);
  }

  public NeedAuthenticationException(String msg, Exception oException) {
    super(msg, oException);
  }

  public NeedAuthenticationException(Exception oException) {
    super(oException);
  }
}
