/*
 * Adds nothing to XMLRequestAccessor, so it behaves exactly like its parent under a SOAP-specific
 * type.
 */
package com.selnolia.dcm.messaging.soap;

import com.selnolia.dcm.messaging.XMLRequestAccessor;

public class SoapRequestAccessor extends XMLRequestAccessor {

}
