/*
 * Holds request-type constants numbering normal, redirect and forward as 0, 1 and 2, along with a
 * shared name string, and builds response wrappers.
 */
package com.selnolia.dcm.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SelnoliaWrapperFactory  {

  static final String requestTypesName = "core.SelnoliaRequest";
  static final Integer normalType = new Integer(0);
  static final Integer redirectType = new Integer(1);
  static final Integer forwardType = new Integer(2);

  public static SelnoliaRequest newRequest(HttpServletRequest request) {
    return null;
  }


  /**
   * Each call wraps the given response in a new SelnoliaResponse.
   */
  public static SelnoliaResponse newResponse(HttpServletResponse response) {
    return new SelnoliaResponse(response);
  }
}
