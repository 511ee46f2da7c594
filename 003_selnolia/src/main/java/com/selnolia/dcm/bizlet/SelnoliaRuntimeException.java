package com.selnolia.dcm.bizlet;

/**
 * This class is a general RuntimeException that may be extended to generate application-specific errors.
 * <p>
 *
 **/
public class SelnoliaRuntimeException extends java.lang.RuntimeException {

  /**
   * Unchecked, so callers are not forced to catch it.
   */
  public SelnoliaRuntimeException() {
    super();
  }

  public SelnoliaRuntimeException(String s) {
    super(s);
  }

}
