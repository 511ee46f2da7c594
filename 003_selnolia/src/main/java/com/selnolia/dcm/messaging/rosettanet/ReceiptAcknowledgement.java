/*
 * Gives the base class the name ReceiptAcknowledgement followed by pipType, so X gives
 * ReceiptAcknowledgementX.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.exception.ICCException;

public class ReceiptAcknowledgement extends RosettaNetXmlBase {

    public ReceiptAcknowledgement(String pipType) throws ICCException {
    	super("ReceiptAcknowledgement" + pipType);
    }
    
}
