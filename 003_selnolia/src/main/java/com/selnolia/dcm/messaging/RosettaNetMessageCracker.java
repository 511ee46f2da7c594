/*
 * Reads a RosettaNet message from a stream into a RosettaNetObject, checks that its preamble,
 * header and content documents are all present, then sets the message family, version and type
 * from header fields. setInputStream drives these steps in that order. The parsed object stays in
 * RNObj, so setInputStream must run before getRosettaNetObject, validate or extract. The type
 * joins the process code with the document function.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dcm.messaging.rosettanet.RosettaNetObject;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

public class RosettaNetMessageCracker extends AbstractMessageCracker  {

	public static final	String GLOBAL_AUTHORITY 			= "GlobalAdministeringAuthorityCode";
	
	public static final String ROSETTANET_MESSAGE_FAMILY	= "Rosettanet";
	
	// Tag under header to extract the version from the Rosetta net message
	public static final String MESSAGE_VERSION_TAG		= "VersionIdentifier";
	
	// Tag under header to extract the Message type
	public static final String MESSAGE_TYPE_TAG			= "GlobalProcessIndicatorCode";
	
	public static final String REQUEST_OR_RESPONSE		= "GlobalDocumentFunctionCode";

	
	
	/**
	 * Null until setInputStream parses a stream.
	 */
	private RosettaNetObject RNObj = null;
		
	@Override
	public void  setInputStream (InputStream is) 
		throws MessagingException  {
		
		XMLParser parser = new XMLParser();
		
		try {
			RNObj = new RosettaNetObject (is);
		} catch(IOException ioe){
			ioe.printStackTrace();
			throw new MessagingException("Error creating RosettaNetObject", ioe);
		}
		
		// validate either returns true or throws MessagingException, so extract runs whenever
		// validate finishes.
		if ( validate() ){
			extract();
		}
	}
	
	/*
	 * This method validates the RNObj message.
	 */	
	@Override
	protected boolean validate() throws MessagingException {
		// The parts are fetched and checked in order; the first missing one ends validation with a
		// MessagingException naming it, and parser failures are wrapped the same way.
		try {
			//Validate the preamble
			Document doc = RNObj.getPreambleXMLMessage(null);
		
			if ( doc == null ){
				throw new MessagingException ("Missing preamble");
			}
			System.out.println("PREAMBLE:");
			DOMSerializer.serialize(doc, System.out);
			
			doc = RNObj.getHeaderXMLMessage(null);
			
			if ( doc == null ){
				throw new MessagingException ("Missing header");
			}
			System.out.println("HEADER:");
			DOMSerializer.serialize(doc, System.out);
		
			doc = RNObj.getContentXMLMessage(null);
			
			if ( doc == null ){
				throw new MessagingException ("Missing content");
			}
			System.out.println("CONTENT:");
			DOMSerializer.serialize(doc, System.out);
		
			return true;
		
		} catch (SelnoliaParserException e){
			throw new MessagingException("Error validating RosettaNet Message", e) ;
		} catch(IOException ioe){
			ioe.printStackTrace();
			throw new MessagingException("Error printing...", ioe);
		}
	}
	
	/**
	 * Parses the XML Document to extract the message version
	 * and message type for the message. It stores it in Selnolia
	 * specific format for calling the correct request handler.
	 */
	@Override
	protected void extract() throws MessagingException {
		
		//The RosettaNet family
		setMessageFamily(ROSETTANET_MESSAGE_FAMILY);
		
		try{
			String version = XMLUtils.getValue(RNObj.getHeaderXMLMessage(null), 
											   MESSAGE_VERSION_TAG);
			if ( version == null ){
				throw new MessagingException("Can't extract RosettaNet MessageVersion");
			}
			setMessageVersion(version);
			
			String function  = 
				XMLUtils.getValue(RNObj.getHeaderXMLMessage(null), 
											REQUEST_OR_RESPONSE);
			if ( function == null ){
				throw new MessagingException("Can't extract RosettaNet DocumentFunctionCode");
			}
			
			// Only a function code equal to response, in any case, is renamed to Reply; any other
			// value is appended as given.
			if ( function.equalsIgnoreCase("response") )
				function = "Reply";
				
			
			String msgType = XMLUtils.getValue(RNObj.getHeaderXMLMessage(null),
											   MESSAGE_TYPE_TAG);
			if ( msgType == null ){
				throw new MessagingException("Can't extract RosettaNet MessageType");
			}
			// The function code is appended to the message type.
			msgType = msgType + function;
			// For example, process code ABC with function Response gives type ABCReply, and with
			// function Request gives ABCRequest.
			setMessageType(msgType);
			
		} catch(SelnoliaParserException e){
			throw new MessagingException("Error extracting data from RosettaNet Message", e);
		}
	}
	
	public RosettaNetObject getRosettaNetObject(){
		return RNObj;
	}
	
	public static void main(String []args ){
		RosettaNetMessageCracker temp = new RosettaNetMessageCracker ();
	}
	
}
