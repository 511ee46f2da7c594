/*
 * Gives the base class the name Preamble followed by pipType, so X gives PreambleX.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.exception.ICCException;

public class Preamble extends RosettaNetXmlBase {

    public Preamble(String pipType) throws ICCException {
    	super("Preamble" + pipType);
    }
    
}
