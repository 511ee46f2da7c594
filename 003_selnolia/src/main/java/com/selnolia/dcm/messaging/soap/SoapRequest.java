/*
 * An XML request that also records the SOAP version of the incoming envelope. The one-argument
 * constructor reads the version from the cracker's SoapObject when that cracker is a
 * SoapMessageCracker. With the two-argument constructor the version stays null until
 * setSoapVersion is called. SoapResponse.setRequest copies the version from here.
 */
package com.selnolia.dcm.messaging.soap;

import com.selnolia.dcm.messaging.MessageCracker;
import com.selnolia.dcm.messaging.XMLRequest;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SoapRequest extends XMLRequest {

	private static final Logger log = Logger.getLogger(SoapRequest.class);
	
	public SoapRequest(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
		
		// store the soap version
		if(msgCracker instanceof SoapMessageCracker) {
			m_soapVersion = ((SoapMessageCracker)msgCracker).getSoapObject().getSoapVersion();
			if(log.isDebugEnabled()) log.debug("Request Soap version = "+m_soapVersion);
		}
	}

	public SoapRequest(HttpServletRequest httpServletRequest, MessageCracker msgCracker) {
		super(httpServletRequest, msgCracker);
	}
    /**
     * This null initializer runs right after super() returns and before the rest of the
     * constructor body, so the version assigned in the first constructor is kept.
     */
    private String m_soapVersion = null;
	public void setSoapVersion(String version) { m_soapVersion = version; }
	public String getSoapVersion() { return m_soapVersion; }

}
