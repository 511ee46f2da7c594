package com.selnolia.dcm.messaging;

import com.selnolia.api.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DOM cracker for cXML messages; the version is always reported as "1.1".
 */
public class CXMLMessageCracker extends AbstractMessageCracker
{
	public static final String MESSAGE_FAMILY = "cXML";
	public static final String ROOT_ELEMENT = "cXML";

	public static final String MESSAGE_VERSION_TAG = "MessageVersion";
	public static final String MESSAGE_TYPE_TAG = "MessageType";
	
	protected boolean validate() throws MessagingException {
		Document doc = getMessage();
		String rootTag = doc.getDocumentElement().getTagName();
		// The root tag is compared case-insensitively, so "CXML" also passes.
		if (MESSAGE_FAMILY.equalsIgnoreCase(rootTag)) {
			return true;
		}
		return false;
	}

	/**
	 * Return the name of the first child element of the Request element,
	 * or null if there is no Request element.
	 */
	String extractMessageType() {
		String msgType = null;
		Document doc = getMessage();
		// Only the Request element found by XMLUtils is examined; text and comment children are
		// skipped when looking for its first element child.
		Element req = XMLUtils.getElementByName(doc.getDocumentElement(), "Request");
		if (req == null) return null;
		
		NodeList nl = req.getChildNodes();
		for(int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Element.ELEMENT_NODE) {
				// Whitespace around the element name is trimmed.
				msgType = nl.item(i).getNodeName().trim();
				break;
			}
		}
		
		return msgType;
	}

	/**
	 * Subclasses override this method to extract the relevant information out of the message and set it into
	 * the object. Also may be used for validation if needed.
	 * @throws MessagingException
	 */
	protected void extract() throws MessagingException {
		Document doc = getMessage();
		setMessageFamily(MESSAGE_FAMILY);
		String version = "1.1";
		setMessageVersion(version);

		String msgType = extractMessageType();
		// Fails when there is no Request element or when Request has no element child.
		if (msgType == null) {
			throw new MessagingException ("Can't extract MessageType");
		}
		setMessageType(msgType);
	}
}
