/*
 * Sends replies as SOAP envelopes in the same SOAP version as the request. setRequest must run
 * before any send. It replaces the generator with one for the request's category, carries over the
 * session keep-alive flag, and copies the SOAP version into both this object and the generator.
 * Normal replies go through sendEnvelope, which wraps the document, sets the content type by
 * version and writes it as UTF-8. Failure replies are first rendered into a buffer, parsed back
 * into a Document, and then enveloped the same way.
 */
package com.selnolia.dcm.messaging.soap;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.msgService.MessageHeader;
import com.selnolia.api.msgService.RequestMessage;
import com.selnolia.api.msgService.SoapObject;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.messaging.XMLRequest;
import com.selnolia.dcm.messaging.XMLResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class SoapResponse extends XMLResponse {

	Logger log = Logger.getLogger(SoapResponse.class);
	SoapRequest m_request = null;
	
	/**
	 * Only the exact version "1.1" gets text/xml. Any other value, including "1.2", gets the SOAP
	 * 1.2 content type.
	 */
	String SOAP_11_CONTENT_TYPE = "text/xml; charset=utf-8";
	String SOAP_12_CONTENT_TYPE = "application/soap+xml; charset=utf-8";
	
	public SoapResponse(HttpServletResponse response) {
		super(response);
		responseGenerator = new SoapResponseGenerator();
	}
	
	public void generateResponse(ParameterAccessor parameterAccessor, String messageDTD) throws ICCException, IOException, SelnoliaException {
		sendEnvelope(getResponseGenerator().generateResponse(getSelnoliaMessageType(), parameterAccessor));
	}

	/**
	 * The reply of a business-logic object (MessagingController) goes in the envelope as well.
	 */
	public void sendReply(BizObjTable replyBizObject) throws ICCException, IOException, SelnoliaException {
		sendEnvelope(getResponseGenerator().generateResponse(getSelnoliaMessageType(), replyBizObject));
	}

	private void sendEnvelope(Document respMsg) throws IOException, SelnoliaException {
		SoapObject soapObj = new SoapObject(respMsg);
		soapObj.setSoapVersion(m_soapVersion); // should be same as in the request

		// m_soapVersion must be non-null at this point, and only setRequest sets it, copying it
		// from a SoapRequest.
		if(m_soapVersion.equals("1.1")) setContentType(SOAP_11_CONTENT_TYPE);
		else setContentType(SOAP_12_CONTENT_TYPE);

		if(log.isDebugEnabled()) log.debug("SOAP Response Message:\n" + soapObj.getEnvelope().toString());
		// The writer is flushed but not closed, so the servlet output stream stays open.
		OutputStreamWriter out = new OutputStreamWriter(getOutputStream(), "UTF8");
		soapObj.marshal(out);
		out.flush();
	}

	public void sendProcessingFailureReply(long statusCode, Throwable t) throws ICCException, IOException {
		Document errMsg = null;
		try {
			ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
			// The generator writes the failure reply as XML bytes into the buffer. Parsing those
			// bytes yields a Document that SoapObject can wrap.
			getResponseGenerator().sendProcessingFailureReply(statusCode, t, tempOut);
			ByteArrayInputStream errStream = new ByteArrayInputStream(tempOut.toByteArray());
			XMLParser parser = new XMLParser();
			errMsg = parser.parse(errStream);
			SoapObject soapErr = new SoapObject(errMsg);
			soapErr.setSoapVersion(m_soapVersion); // should be same as in the request
		
			if(m_soapVersion.equals("1.1")) setContentType(SOAP_11_CONTENT_TYPE);
			else setContentType(SOAP_12_CONTENT_TYPE);
		
			if(log.isDebugEnabled()) log.debug("SOAP Error Message:\n" + soapErr.getEnvelope().toString());
			OutputStreamWriter out = new OutputStreamWriter(getOutputStream(), "UTF8");
			soapErr.marshal(out);
			out.flush();
		} catch(Throwable tt) {
			tt.printStackTrace();
		}
	}

	public void setRequest(XMLRequest request) {
		xrequest = request;
		// This replaces the generator made in the constructor, so settings applied to the earlier
		// generator do not carry over.
		responseGenerator = new SoapResponseGenerator(xrequest.getMessageCategory());
		RequestMessage reqMsg = xrequest.getRequestMessage();
		if(reqMsg != null) {
			MessageHeader mh = reqMsg.getMessageHeader();
			if(mh != null)
				responseGenerator.setSessionKeepAlive(mh.isSessionKeepAlive());
		}
		// When the request is not a SoapRequest, the version keeps its previous value, which is
		// null on a fresh response.
		if(xrequest instanceof SoapRequest) m_soapVersion = ((SoapRequest)xrequest).getSoapVersion();
		// this is created before and so need to set the version (as soon as it is known)
		((SoapResponseGenerator)responseGenerator).setSoapVersion(m_soapVersion);
		if(log.isDebugEnabled()) log.debug("Response Soap version = "+m_soapVersion);
	}
	
    private String m_soapVersion = null;
	public String getSoapVersion() { return m_soapVersion; }
}
