/*
 * Builds an outgoing SOAP request from business objects. The body is generated for the given type,
 * and the header from the same objects under the type name plus HEADER_SUFFIX. Both documents are
 * then wrapped in a SoapObject. beansToSoapRequest stores the type in m_msgType first, because
 * createHeaderDoc reads that field rather than its own msgType parameter.
 */
package com.selnolia.dcm.messaging.soap;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.msgService.SoapObject;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.messaging.XMLRequestGenerator;

import org.w3c.dom.Document;

public class SoapRequestGenerator extends XMLRequestGenerator {

	private String m_convertedMsgType = null;
    
	public SoapRequestGenerator(String msgCategory) { super(msgCategory); }
	
	public SoapObject beansToSoapRequest(String msgType, String dstId, BizObjTable bizObjs) throws ICCException {
		m_msgType = msgType;
		
		// create the message
		Document bodyDoc = beansToXMLRequest(m_msgType, dstId, bizObjs);
    	// Example: msgType "LookupOrderRequest" produces a header of type
    	// "LookupOrderRequestHeader".
    	Document headerDoc = createHeaderDoc(msgType, dstId, bizObjs);
		
    	// create the soap object
    	return new SoapObject(headerDoc, bodyDoc);
    }
    
    
    protected Document createHeaderDoc(String msgType, String dstId, BizObjTable bizObjs) throws ICCException {
    	return beansToXMLRequest(getHeaderMsgType(m_msgType), dstId, bizObjs);
    }
    
    protected String getHeaderMsgType(String msgType) {
    	return msgType+HEADER_SUFFIX;
    }
    
    /**
     * This field is static, so it is shared by all generators. getHeaderMsgType is the per-class
     * hook for a different naming scheme.
     */
    public static String HEADER_SUFFIX = "Header";
}
