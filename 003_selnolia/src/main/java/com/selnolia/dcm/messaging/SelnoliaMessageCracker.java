package com.selnolia.dcm.messaging;

import com.selnolia.api.xml.XMLUtils;

import org.w3c.dom.Document;

/**
 * DOM cracker for Selnolia and dXML roots; the version and type come from MessageVersion and
 * MessageType elements.
 */
public class SelnoliaMessageCracker extends AbstractMessageCracker
{
	public static final String SELNOLIA_MESSAGE_FAMILY = "Selnolia";
	public static final String DXML_MESSAGE_FAMILY = "dXML";
	public static final String ROOT_TAG = "Root";

	public static final String MESSAGE_VERSION_TAG = "MessageVersion";
	public static final String MESSAGE_TYPE_TAG = "MessageType";	
	
	protected boolean validate() throws MessagingException {
		String rootTag = getMessage().getDocumentElement().getTagName();
		if (SELNOLIA_MESSAGE_FAMILY.equalsIgnoreCase(rootTag)) {
			return true;
		}
		else if (DXML_MESSAGE_FAMILY.equalsIgnoreCase(rootTag)) {
			return true;
		}
		// Every root is accepted, so extract() always runs.
		return true;
	}

	/**
	 * Return the tag that contains the message family information.
	 * Subclasses (such as config parsers) should override to implement their own messageFamily tags
	 */
	String getMessageFamilyTag() { return ROOT_TAG; }
	String getMessageVersionTag() { return MESSAGE_VERSION_TAG; }
	String getMessageTypeTag() { return MESSAGE_TYPE_TAG; }

	/**
	 * Subclasses override this method to extract the relevant information out of the message and set it into
	 * the object. Also may be used for validation if needed.
	 * @throws MessagingException
	 */
	protected void extract() throws MessagingException
	{
		Document doc = getMessage();
		String rootTag = doc.getDocumentElement().getTagName();
		if (SELNOLIA_MESSAGE_FAMILY.equalsIgnoreCase(rootTag)) {
			setMessageFamily(SELNOLIA_MESSAGE_FAMILY);
		}
		else if (DXML_MESSAGE_FAMILY.equalsIgnoreCase(rootTag)) {
			setMessageFamily(DXML_MESSAGE_FAMILY);
		}
		else {
			// An unrecognised root is still treated as the Selnolia family.
			setMessageFamily(SELNOLIA_MESSAGE_FAMILY);
		}

		String version = XMLUtils.getValue (doc, getMessageVersionTag());
		// Extraction stops with an error when the MessageVersion value is missing.
		if (version == null) {
			throw new MessagingException ("Can't extract MessageVersion");
		}

		// Only the exact version "4.1" under a dXML root is rewritten, so the category becomes
		// "dXML_4.1.1".
		if ((DXML_MESSAGE_FAMILY.equalsIgnoreCase (rootTag)) &&
			(version.equalsIgnoreCase("4.1"))) {
			// dXML 4.1 is handled as 4.1.1
			version = "4.1.1";
		}
		setMessageVersion(version);

		String msgType = XMLUtils.getValue (doc, getMessageTypeTag());
		if (msgType == null) {
			throw new MessagingException ("Can't extract MessageType");
		}

		setMessageType(msgType);
	}

	public static void main (String [] args)
	{
		SelnoliaMessageCracker cmc = new SelnoliaMessageCracker();
	}
}
