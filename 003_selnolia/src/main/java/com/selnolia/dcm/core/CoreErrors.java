/*
 * Error code constants for the core servlet layer; each value is the same text as its constant
 * name, so codes can be compared, logged or looked up as plain strings.
 */
package com.selnolia.dcm.core;

/**
 * The client side error codes for the Basic Utility layer (single servlet and core code).
 */
public interface CoreErrors {

  /**
   * Code with no more specific meaning given here; it is a separate string from
   * CMGT_E_UNKNOWN_ERROR at the end of the list.
   */
  public static final String CMGT_E_UNDEFINED = "CMGT_E_UNDEFINED";

  /**
   * the external subchain is not initialized for this partner
   */
  public static final String CMGT_E_EXTERNAL = "CMGT_E_EXTERNAL";
  
  /**
   * Declared over two lines only for width; its value still matches the name exactly.
   */
  public static final String CMGT_E_NEED_AUTHENTICATION =
      "CMGT_E_NEED_AUTHENTICATION";

  /**
   * A problem occured with the application object
   */
  public static final String CMGT_E_APPOBJ_FAILURE = "CMGT_E_APPOBJ_FAILURE";
  /**
   * Fields in an interface are implicitly public, static and final, so a class that implements
   * CoreErrors can use these codes without qualifying them.
   */
  public static final String CMGT_E_INVALID_REQUEST = "CMGT_E_INVALID_REQUEST";
  public static final String CMGT_E_CANNOT_LOAD_HANDLER = "CMGT_E_CANNOT_LOAD_HANDLER";
  public static final String CMGT_E_REQUEST_NOT_ENTITLED = "CMGT_E_REQUEST_NOT_ENTITLED";
  public static final String CMGT_E_REQUEST_TIME_OUT = "CMGT_E_REQUEST_TIME_OUT";
  public static final String CMGT_E_PARTNER_DEFAULT_MISSING = "CMGT_E_PARTNER_DEFAULT_MISSING";
  public static final String CMGT_E_CANNOT_SET_PARTNER = "CMGT_E_CANNOT_SET_PARTNER";
  public static final String CMGT_E_INVALID_PARTNER = "CMGT_E_INVALID_PARTNER";
  public static final String CMGT_E_NO_PARTNER = "CMGT_E_NO_PARTNER";
  public static final String CMGT_E_DUPLICATE_PARTNER = "CMGT_E_DUPLICATE_PARTNER";
  public static final String CMGT_E_MISSING_HEAD_ELEMENT = "CMGT_E_MISSING_HEAD_ELEMENT";
  public static final String CMGT_E_PROPERTYFILE_MISSING = "CMGT_E_PROPERTYFILE_MISSING";
  public static final String CMGT_E_PROPERTYFILE_PROP = "CMGT_E_PROPERTYFILE_PROP";
  public static final String CMGT_E_PROTOCOL_MISMATCH = "CMGT_E_PROTOCOL_MISMATCH";
  public static final String CMGT_E_SERVER_BUSY = "CMGT_E_SERVER_BUSY";
  public static final String CMGT_E_NO_CONTROLLER = "CMGT_E_NO_CONTROLLER"; 
  public static final String CMGT_E_SERVER_NOT_INITIALIZED = "CMGT_E_SERVER_NOT_INITIALIZED";
  public static final String CMGT_E_UNKNOWN_ERROR = "CMGT_E_UNKNOWN_ERROR";

}
