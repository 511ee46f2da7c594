/*
 * An XML response generator that also carries the SOAP version, which chooses the message type of
 * failure replies. sendProcessingFailureReply builds a ReplyMessage with a message header, a reply
 * header for the status code and optional errors. It converts that message under the chosen type
 * into the caller's stream. If anything throws, it falls back to the plain XML failure reply.
 */
package com.selnolia.dcm.messaging.soap;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.msgService.Errors;
import com.selnolia.api.msgService.MessageHeader;
import com.selnolia.api.msgService.ReplyMessage;
import com.selnolia.dcm.messaging.XMLResponseGenerator;

import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SoapResponseGenerator extends XMLResponseGenerator {

	private static final Logger log = Logger.getLogger(SoapResponseGenerator.class);
	/**
	 * SoapResponse.setRequest sets this field. If it is still null when sendProcessingFailureReply
	 * runs, the equals call throws and the plain fallback reply is sent.
	 */
	protected String m_soapVersion = null;
	
	public SoapResponseGenerator(SoapResponse response) {
		super(response);
	}

	public SoapResponseGenerator() {
		super();
	}

	public SoapResponseGenerator(String targetMsgCategory) {
		super(targetMsgCategory);
	}

	public SoapResponseGenerator(String sourceMsgCategory, String targetMsgCategory) {
		super(sourceMsgCategory, targetMsgCategory);
	}

	public void setSoapVersion(String version) { m_soapVersion = version; }
	public String getSoapVersion() { return m_soapVersion; }
	
	public void sendProcessingFailureReply(long statusCode, Throwable t, OutputStream out) throws ICCException {
		try {
			ReplyMessage replyMsg = new ReplyMessage();
			String failureMsgType = null;
			// Example: "1.2" selects ProcessingFailureReply_Soap12, while "1.1" or any other
			// non-null value selects ProcessingFailureReply_Soap11.
			if(m_soapVersion.equals("1.2")) {
				failureMsgType = "ProcessingFailureReply_Soap12";
			} else {
				failureMsgType = "ProcessingFailureReply_Soap11";
			}
			if(log.isDebugEnabled()) {
				log.debug("sendProcessingFailureReply - sessionKeepAlive="+isSessionKeepAlive());
				log.debug("Failure reply message type "+failureMsgType);
			}
			
			// With keep-alive, the header carries the current session ID. Otherwise no ID is sent
			// and the session is expired, so the failure ends the session.
			if(isSessionKeepAlive()) replyMsg.setMessageHeader(new MessageHeader(failureMsgType, "4.0", getSessionID()));
    		else {
    			replyMsg.setMessageHeader(new MessageHeader(failureMsgType, "4.0", null));
    			expireSession();
    		}
			replyMsg.setReplyHeader(createReplyHeader(statusCode));
			// Errors are attached only when a Throwable is given. A null t produces a reply that
			// carries just the status.
			if(t != null) {
				Errors errors = retrieveErrors(t);
				replyMsg.setErrors(errors);
			}
			convert(failureMsgType, replyMsg, out);
		} catch(Exception e) {
			e.printStackTrace();
			// The fallback writes the same status code. Anything already written to out before the
			// failure stays in the stream.
			printXMLFailureReply(statusCode, out);
		}
	}
}
