/*
 * Wraps a packed RosettaNet object as a reply-queue entry whose key is read from its service
 * header.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RosettaNetReplyObject extends RosettaNetObject implements ReplyQueueObject {
  public static final String RESPONSE_BLOCK_TAG = "inResponseTo.ActionIdentity";
  public static final String RESPONSE_BLOCK_TAG2 = "inResponseTo";

  public static final String RESPONSE_BLOCK_TAG3 = "ProcessIdentity";

  public static final String RESPONSE_TO_TAG = "InstanceIdentifier";

  public RosettaNetReplyObject(RosettaNetObject rnObj) {
    // Shares the other object's byte array and parses it again through unpack.
    super(rnObj.getRNetObject());
  }

  public RosettaNetReplyObject(byte[] rnetObject) {
    super(rnetObject);
  }

	// The key id for replies is stored (by convention) in the <inResponseTo> element of the
	// headers.  We'll extract that and return it.
  public String id() {
    // Tries inResponseTo.ActionIdentity, then inResponseTo, then ProcessIdentity, and returns the
    // InstanceIdentifier value of the first element found. No element, no value, or any error,
    // including a header that cannot be parsed, gives an empty string.
    String id = "";

    try {
      Document headerDoc = getHeaderXMLMessage(null);

      Element elem = XMLUtils.getElementByName(headerDoc.getDocumentElement(), RESPONSE_BLOCK_TAG);

      if (elem == null) {
        elem = XMLUtils.getElementByName(headerDoc.getDocumentElement(), RESPONSE_BLOCK_TAG2);
      }

      // fall back to the ProcessIdentity element
      if (elem == null) {
        elem = XMLUtils.getElementByName(headerDoc.getDocumentElement(), RESPONSE_BLOCK_TAG3);
      }

      if (elem == null) {
        return "";
      }

      id = XMLUtils.getValue(elem, RESPONSE_TO_TAG);

      if (id == null) {
        id = "";
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return id;
  }//id

  public byte[] getContent() {
    return m_rnetObject;
  }
}
