package com.selnolia.dcm.messaging;

import org.xml.sax.SAXException;

/**
 * The Handler throws this exception to stop the parsing when
 * it can proceed to process the parsed information.
 */
public class HeaderParsedException extends SAXException {
	
	public HeaderParsedException() {super("Header Parsing Complete");}

}
