/*
 * Turns a message type, destination id and table of business objects into an outbound
 * RosettaNetObject. The content document comes from the parent's beansToXMLRequest. The preamble
 * and service header are built here from the type stored in m_msgType, so that field must be set
 * before either builder runs.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.messaging.rosettanet.Preamble;
import com.selnolia.dcm.messaging.rosettanet.RosettaNetObject;
import com.selnolia.dcm.messaging.rosettanet.RosettaNetUtils;
import com.selnolia.dcm.messaging.rosettanet.ServiceHeader;

import org.w3c.dom.Document;

public class RosettaNetRequestGenerator extends XMLRequestGenerator {
	
	private String m_convertedMsgType = null;

	
	public RosettaNetRequestGenerator(String msgCategory ) {
		super (msgCategory);
	}
	
	/*
	 * Returns a RosettaNetObject built from the preamble, service header and content documents.
	 */
	public RosettaNetObject businessObjectsToRosettaNetRequest 
		(String msgType, String dstId, 
		BizObjTable bizObjs) 
			throws ICCException {
				
		//Set to member variable.
		m_msgType = msgType;
		
		// m_msgType is assigned just above because both private builders read it instead of taking
		// the type as a parameter.
		Document contentDoc = beansToXMLRequest(m_msgType, dstId, bizObjs);
		Document preDoc = createPreDocFromBizObj();
		Document  headerDoc = createHeaderDocFromBizObj(dstId);
		RosettaNetObject rnetObject = new RosettaNetObject (preDoc, 
													headerDoc, 
													contentDoc,
													false);
		return rnetObject;
	}
	
	
	/*
	 * Builds the preamble document stamped with the current date.
	 */
	private Document createPreDocFromBizObj()
		throws ICCException {
		Preamble preamble = new Preamble (m_msgType);
		
		// The preamble is stamped with the current time in the format RosettaNetUtils produces.
		preamble.setValue("DateTimeStamp", RosettaNetUtils.getRosettaNetDate());		
		Document replyPreambleDoc = preamble.getDocument(); 
		return replyPreambleDoc;
	}
	
	/*
	 * Builds the service header document with the initiating partner and instance identifier.
	 */
	private Document createHeaderDocFromBizObj(String dstId)
		throws ICCException {
		
		ServiceHeader serviceHeader = new ServiceHeader (m_msgType);
		// The instance identifier joins the configured server id and a newly generated session id
		// with a hyphen, so server srv1 and id X7 give srv1-X7.
		String instanceIdentifier = LegacyPreferences.getString("C3_Commerce_Manager.General.ServerId") + "-" + SelnoliaSession.generateID();
		String GlobalBusinessIdentifier = LegacyPreferences.getString ("RosettaNet.General.GlobalBusinessIdentifier");
		
		// The initiating partner's business identifier is read from preferences on each call, and
		// setValue addresses header fields by dotted path.
		serviceHeader.setValue ("ProcessControl.ProcessIdentity.initiatingPartner.GlobalBusinessIdentifier", 
					 							GlobalBusinessIdentifier);
					 							
		
		serviceHeader.setValue 
		("ProcessControl.TransactionControl.ActionControl.ActionIdentity.InstanceIdentifier", 
																instanceIdentifier);
		Document headerDoc = serviceHeader.getDocument(); 
		return headerDoc;
	}
	
}
