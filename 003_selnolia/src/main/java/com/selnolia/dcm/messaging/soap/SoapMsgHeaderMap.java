/*
 * Builds a two-level lookup from category name to message type name to a parsed header Document.
 * The layout comes from the XML map file named by the preference "SOAPMessageHeaderMap", shaped as
 * in the block comment. Every header file is parsed eagerly in the constructor, and lookups
 * afterwards only read the maps. Within each category, a type named "*" serves as the fallback.
 * Parse failures are logged and skipped, so the affected entries are simply absent and
 * construction still completes.
 */
package com.selnolia.dcm.messaging.soap;

import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dcm.core.LegacyFileUtils;
import com.selnolia.dcm.messaging.MessagingException;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
<MessageHeaderMap>
	<MessageCategory name="iCC">
		<MessageType name="LookupOrderRequest">
			<MessageHeader>$CDCBASE/config/messaging/iCC/header/header_lookupOrderRequest.xml</MessageHeader>
		</MessageType>
		<MessageType name="*">
			<MessageHeader>$CDCBASE/config/messaging/iCC/header/header_request_iCCv01.xml</MessageHeader>
		</MessageType>
	</MessageCategory>
	<MessageCategory name="dXMLAppAPI">
		<MessageType name="LookupOrderRequest">
			<MessageHeader>C:\Import\temp\data\Config\DXMLUtils\MsgHeader\Request\header_lookupOrderRequest.xml
</MessageHeader>
		</MessageType>
		<MessageType name="*">
			<MessageHeader>C:\Import\temp\data\Config\dXMLUtils\MsgHeader\Request\header_getOrderRequest.xml
</MessageHeader>
		</MessageType>
	</MessageCategory>
</MessageHeaderMap>
*/
class SoapMsgHeaderMap {
	private static final Logger log = Logger.getLogger(SoapMsgHeaderMap.class);
	/**
	 * Keys are category names and values are HashMaps from type name to Document. The map is
	 * filled only during construction and has no synchronization of its own.
	 */
	HashMap msgHeaderMap = null;

	protected SoapMsgHeaderMap(){
		msgHeaderMap = new HashMap();
		String mapFile = LegacyFileUtils.adjustFileName(LegacyPreferences.getString("SOAPMessageHeaderMap"), false,false,false);
		if(log.isDebugEnabled()) log.debug("building Soap Message Headers using the conf File: "+mapFile);
		buildMessageHeaderMap(mapFile);
	}
	static final String SUB_SYSTEM = "MESSAGING";
	static final String MESSAGE_CATEGORY_TAG = "MessageCategory";
	static final String MESSAGE_TYPE_TAG = "MessageType";
	static final String MESSAGE_HEADER_TAG = "MessageHeader";
	static final String NAME_ATTR = "name";
	static final String GENERIC_MSG_TYPE = "*";

	protected void buildMessageHeaderMap(String mapFileName) {
		XMLParser parser = new XMLParser();
		if(log.isDebugEnabled()) log.debug("Parsing Soap Message Header map file: "+mapFileName);
    	Document doc = null;
    	try{ 
    		doc = parser.parseFile(mapFileName);
    	} catch(SelnoliaParserException cpe){
    		log.error("Error parsing Soap Message Header map file:"+mapFileName);
    		cpe.printStackTrace();
    		// When the map file itself fails to parse, msgHeaderMap stays empty and every later
    		// lookup returns null.
    		return;
    	}
		// getElementsByTagName searches all descendants in document order. If two categories share
		// a name, the later put replaces the earlier one.
		NodeList nodeList = doc.getElementsByTagName(MESSAGE_CATEGORY_TAG);
		for(int i = 0 ; i< nodeList.getLength();i++){
			Element e = (Element)nodeList.item(i);
			createMessageCategory(e);
		}    	
	}
	protected void createMessageCategory(Element categoryElement){
		String name = categoryElement.getAttribute(NAME_ATTR);
		if(log.isDebugEnabled()) log.debug("Processing message category "+name);
		HashMap map = new HashMap();
		// Types are also found at any depth below the category. When a type name repeats, the last
		// one that parses successfully wins.
		NodeList nodeList = categoryElement.getElementsByTagName(MESSAGE_TYPE_TAG);
		for(int i = 0 ; i< nodeList.getLength();i++){
			Element e = (Element)nodeList.item(i);
			addMessageTypeMapping(map, e);
		}
		msgHeaderMap.put(name,map);
	}
	protected void addMessageTypeMapping(HashMap map, Element msgTypeElement){
		String name = (msgTypeElement).getAttribute(NAME_ATTR);
		// A type is skipped without an error when it has no MessageHeader element, when its text
		// is empty, or when the adjusted path is empty.
		Element e = XMLUtils.getElement(msgTypeElement, MESSAGE_HEADER_TAG);
		if(e!=null){
			String mapFile = XMLUtils.getElementText(e);
			if((mapFile != null)&&(mapFile.length()>0)){
				String path = LegacyFileUtils.adjustFileName(mapFile, false,false,false);
				if(log.isDebugEnabled())log.debug("Soap Message Headers for message type ["+name+"] is: "+path);
				if((path!=null)&&(path.length()>0)){
					Document doc = null;
					try{
						XMLParser parser = new XMLParser();
						// Each header file is parsed once. getSoapMessageHeader returns this same
						// stored Document to every caller, so changes a caller makes to it are
						// visible to later lookups.
						doc = parser.parseFile(path);
						map.put(name,doc);
					} catch(SelnoliaParserException cpe){
						log.error("Error parsing the soap header for messgae type["+name+"]");
						cpe.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Example: category "iCC" with type "LookupOrderRequest" returns its own header. With type
	 * "GetOrderRequest" the lookup misses and falls back to the "*" entry. A null msgType also
	 * falls through to "*". An unknown category returns null.
	 */
	public Document getSoapMessageHeader(String msgCategory, String msgType) throws MessagingException{
		HashMap categoryMap = (HashMap)msgHeaderMap.get(msgCategory);
		if(categoryMap != null){
			Document hdr = (Document) categoryMap.get(msgType);
			if(hdr == null){
				hdr = (Document) categoryMap.get(GENERIC_MSG_TYPE);
			}
			return hdr;
		}
		return null;
	}
}
