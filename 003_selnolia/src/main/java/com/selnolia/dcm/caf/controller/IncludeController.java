package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.messageType.JSPObjectID;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.dcm.core.SelnoliaDispatcher;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;

/**
 * This is a variation on the Forward Controller where instead of forwarding the control to the next JSP, it includes the
 * next JSP and then returns normally to its caller.
 */
public class IncludeController extends Controller {
	
	public IncludeController()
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
		String messageType = request.getMessageType();
		callJSP(messageType);
	}
	
	/**
	 * This call is used by execute. Generally speaking NOTHING else should call this method since it is specific
	 * to the internally set MessageType. Instead execute should auto determine the appropriate messageType, and 
	 * call this method.
	 */
	protected void callJSP(String messageType) throws ControllerException, ICCException, IOException {
		// Unlike ForwardController, this sets no "core.jsp" attribute.
		String resource = getJSPName(messageType);
		SelnoliaDispatcher rd = request.getSelnoliaDispatcher(resource);
		// Include returns control afterwards, so the caller can keep writing to the response.
		rd.include(request, response);	
	}
	
	protected String getJSPName(String messageType) throws ICCException {
		JSPObjectID id = new JSPObjectID(messageType);
		// Same lookup as ForwardController: the locale variant is used only when a session exists.
		String rawMapping = MessageTypeObjectFactory.getMessageTypeObjectFactory().getRawMapping(id); 
		String resource = rawMapping;
		SelnoliaSession session = SelnoliaSession.getCurrentSession();
		if (session != null) resource = SelnoliaI18N.getLocaleBasedResource(rawMapping);
		return resource;
	}
} // end: IncludeController
