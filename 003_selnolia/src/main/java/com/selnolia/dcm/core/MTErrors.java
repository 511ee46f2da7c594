/*
 * Error code catalog; each constant's value equals its own name.
 */
package com.selnolia.dcm.core;

/*
 * error catalog
 */
public interface MTErrors {

  String CMGT_E_INVALID_REQUEST = "CMGT_E_INVALID_REQUEST";
  String CMGT_E_CANNOT_LOAD_HANDLER = "CMGT_E_CANNOT_LOAD_HANDLER";
}
