package com.selnolia.dcm.caf;


import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Provides a simple way of creating an out of band request from within a standard HTTP request. This helper wraps
 * both the request and response, and creates a message type dispatcher so that callJSP() can be used.
 * Usage: <p>
 * <pre>
 *    OutOfBandHelper obh = new OutOfBandHelper(request, response, outputStream);
 *    obh.setAttribute("company", companyBO);
 *    obh.callJSP("get_company");
 * </pre>
 */
public class OutOfBandHelper {

	Logger log = Logger.getLogger(OutOfBandHelper.class);
	
	protected OutOfBandServletRequest request;
	
	protected OutOfBandServletResponse response;
	
	
	/**
	 * <code>req</code> is the parent request reference. <code>resp</code> is the parent response reference.
	 * <code>newStream</code> is the stream handed to the out of band response.
	 */
	public OutOfBandHelper(HttpServletRequest req, HttpServletResponse resp, OutputStream newStream) {
		// Both wrappers are built once here, so attributes set through this helper stay on the
		// same request for every later callJSP.
		request = new OutOfBandServletRequest(req);
		response = new OutOfBandServletResponse(resp, newStream);				
	}
	
	/**
	 * Returns the request.
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * Returns the response.
	 */	
	public HttpServletResponse getResponse() {
		return response;
	}
	
	/**
	 * set an attribute to be available in the new request
	 */
	public void setAttribute(String key, Object value) {
		request.setAttribute(key, value);
	}
		
	/**
	 * Calls a JSP using the message type dispatcher. JSPs must be mapped to the messageType.
	 */
	public void callJSP(String messageTypeName) throws ServletException, IOException
	{
	    // Building the dispatcher first means an unknown message type throws before the BEGIN line
	    // is logged.
	    MessageTypeDispatcher disp = new MessageTypeDispatcher(messageTypeName);
	    logStart(messageTypeName);
	    try
	    {
	        disp.include(request, response);
	        // Flushing pushes the included output into the stream given to the out of band
	        // response.
	        response.flushBuffer();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    logEnd(messageTypeName);
	}
	
	private void logStart(String messageType)
	{
		StringBuffer buf = new StringBuffer("BEGIN OutOfBandRequest.");
		buf.append(" MT=");
		buf.append(messageType);
		log.info(buf.toString());
	}
	
	private void logEnd(String messageType)
	{
		StringBuffer buf = new StringBuffer("END OutOfBandRequest. ");
		buf.append(" MT=");
		buf.append(messageType);
		log.info(buf.toString());
	}	
}
