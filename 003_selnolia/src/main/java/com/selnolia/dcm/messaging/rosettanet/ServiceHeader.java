/*
 * Loads the template configured for signal type "ServiceHeader" plus the given pipType.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.exception.ICCException;

public class ServiceHeader extends RosettaNetXmlBase {
	public ServiceHeader(String pipType) throws ICCException {
		super("ServiceHeader" + pipType);
	}
}
