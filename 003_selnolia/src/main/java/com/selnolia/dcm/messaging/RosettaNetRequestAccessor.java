/*
 * Exposes a RosettaNet request to the XML accessor layer. It hands the content document, message
 * type and category to XMLRequestAccessor and keeps the object with its preamble, header and
 * content documents in fields. One constructor takes these values from a cracker that has already
 * parsed a message; the other takes them directly.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.dcm.messaging.rosettanet.RosettaNetObject;

import org.w3c.dom.Document;

public class RosettaNetRequestAccessor extends XMLRequestAccessor  {
	
	Document m_requestPreambleDoc;
	Document m_requestHeaderDoc;
	Document m_requestContentDoc;
	
	RosettaNetObject m_RNObj;
	
	public RosettaNetRequestAccessor (RosettaNetMessageCracker msgCracker) 
		throws SelnoliaException {
			
			// The cracker must have run setInputStream already, otherwise getRosettaNetObject
			// returns null and this call fails.
			super (msgCracker.getRosettaNetObject().getContentXMLMessage(null),
					 msgCracker.getMessageType(), 
					 msgCracker.getMessageCategory());
					 
			m_RNObj = msgCracker.getRosettaNetObject();				
			m_requestPreambleDoc = m_RNObj.getPreambleXMLMessage(null);
			m_requestHeaderDoc= m_RNObj.getHeaderXMLMessage(null);
			m_requestContentDoc= m_RNObj.getContentXMLMessage(null);
			
	}
	
	public RosettaNetRequestAccessor (RosettaNetObject RNObject, 			
										  String msgType, 
										  String msgCategory) 
		throws SelnoliaException {
			// Call the parent to fill in the values from the content 
			// payload from the request
			super (RNObject.getContentXMLMessage(null),
			 msgType, msgCategory);
			 
			m_RNObj = RNObject;				
			m_requestPreambleDoc = m_RNObj.getPreambleXMLMessage(null);
			m_requestHeaderDoc= m_RNObj.getHeaderXMLMessage(null);
			m_requestContentDoc= m_RNObj.getContentXMLMessage(null);
			
	}
}
