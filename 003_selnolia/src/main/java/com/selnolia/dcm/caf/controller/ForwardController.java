package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.messageType.JSPObjectID;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.dcm.core.SelnoliaDispatcher;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;

public class ForwardController extends Controller {

	
	public ForwardController()
	{
	}
		
	/**
	 * Calls the <code>callJSP()</code> method by default.
	 */
	public void execute() throws ControllerException, ICCException, IOException
	{
		callJSP();
	}
	
	/**
	 * Calls the callJSP method.
	 */
	protected void callJSP() throws ControllerException, ICCException, IOException {
		// The JSP is chosen from the request's own message type.
		String messageType = request.getMessageType();
		callJSP(messageType);
	}
	
	/**
	 * This call is used by execute. Generally speaking NOTHING else should call this method since it is specific
	 * to the internally set MessageType. Instead execute should auto determine the appropriate messageType, and 
	 * call this method.
	 */
	protected void callJSP(String messageType) throws ControllerException, ICCException, IOException {
		String resource = getJSPName(messageType);
		// "core.jsp" is set before forwarding so the target page can read its own resolved path.
		request.setAttribute("core.jsp", resource);
		SelnoliaDispatcher rd = request.getSelnoliaDispatcher(resource);
		// Forwarding hands off the response, so the caller should write nothing afterwards.
		rd.forward(request, response);	
	}
	
	protected String getJSPName(String messageType) throws ICCException {
		JSPObjectID id = new JSPObjectID(messageType);
		// Without a current session the raw mapping is returned without locale resolution.
		String rawMapping = MessageTypeObjectFactory.getMessageTypeObjectFactory().getRawMapping(id); 
		String resource = rawMapping;
		SelnoliaSession session = SelnoliaSession.getCurrentSession();
		if (session != null) resource = SelnoliaI18N.getLocaleBasedResource(rawMapping);
		return resource;
	}
	
	public boolean allowJUnit() {
		return true;
	}


} // end: ForwardController
