/*
 * Parses an incoming SOAP stream into a SoapObject and exposes its body as the cracked message.
 * setInputStream drives the sequence: it builds the SoapObject, calls validate, then calls
 * extract. Here validate always returns true, so extract runs whenever construction succeeds.
 * extract records the fixed family "dXML" and version "5.1", takes the message type from the SOAP
 * message name, and stores the body document. It then serializes that message into a new in-memory
 * stream, so getInputStream yields the body rather than the raw envelope.
 */
package com.selnolia.dcm.messaging.soap;

import com.selnolia.api.msgService.SoapException;
import com.selnolia.api.msgService.SoapObject;
import com.selnolia.api.xml.DOMWriter;
import com.selnolia.dcm.messaging.AbstractMessageCracker;
import com.selnolia.dcm.messaging.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

public class SoapMessageCracker extends AbstractMessageCracker {
	
	public static final String SOAP_MESSAGE_FAMILY = "dXML";
	public static final String SOAP_MESSAGE_VERSION = "5.1";
	
	private SoapObject  m_soapObj = null;
	private InputStream inputStream = null;

	public void setInputStream(java.io.InputStream is) throws MessagingException {
		inputStream = is;
		// A SoapException is wrapped in MessagingException. In that case inputStream already
		// points at the raw stream, and m_soapObj keeps its previous value, which is null on the
		// first call.
		try { m_soapObj = new SoapObject(is); }
		catch(SoapException e) { 
			e.printStackTrace();
			throw new MessagingException("Error creating SOAP object", e); 
		}
		if(validate()) extract();
	}

	protected boolean validate() throws MessagingException {
		return true;
	}

	protected void extract() throws MessagingException {
		Document doc = m_soapObj.getBodyPart();
	
		setMessageFamily(SOAP_MESSAGE_FAMILY);
		setMessageVersion(SOAP_MESSAGE_VERSION);
		setMessageType(m_soapObj.getMessageName());
		setMessage(doc);
	
		DOMWriter writer = new DOMWriter();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The message is written through DOMWriter into a byte buffer. An IOException from
			// this step is rethrown as MessagingException before inputStream is replaced.
			writer.serialize(getMessage(), out);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MessagingException(e);
		}
	
		//plug this document back into the input stream
		inputStream = new ByteArrayInputStream(out.toByteArray());
	}
	
	public SoapObject getSoapObject() { return m_soapObj; }
	public InputStream getInputStream() { return inputStream; }
}
