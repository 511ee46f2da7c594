/*
 * String error keys, each equal to its own constant name, for messaging failures such as invalid
 * XML, an invalid login or a request not entitled.
 */
package com.selnolia.dcm.messaging;

public interface MessagingErrors
{
  String CMGT_E_DIST_NOT_FOUND = "CMGT_E_DIST_NOT_FOUND";
  String CMGT_E_INVALID_XML_DOCUMENT = "CMGT_E_INVALID_XML_DOCUMENT";
  String CMGT_E_PROCESSING_FAILED = "CMGT_E_PROCESSING_FAILED";
  String CMGT_E_REQUEST_NOT_ENTITLED = "CMGT_E_REQUEST_NOT_ENTITLED";

  String CMGT_E_LOGIN_INVALID = "CMGT_E_LOGIN_INVALID";
}
