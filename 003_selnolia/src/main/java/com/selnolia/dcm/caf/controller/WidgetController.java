package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.SelnoliaDispatcher;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * This controller is called by the widget technology and is the main entry point to widget generation.
 */
public class WidgetController extends IncludeController {

	private static final Logger log = Logger.getLogger(WidgetController.class);
	protected static final String ErrorWidgetMessageType = "ErrorWidget";
	
	public void execute() throws ControllerException, ICCException, IOException
	{
		callJSP();
	}

	/**
	 * This override is called by execute and provides overall error handling catching.
	 */			
	protected void callJSP() throws ControllerException, ICCException, IOException {
		try {
			String messageType = request.getMessageType();
			// Any exception from resolving or including the widget is turned into the error widget
			// instead of being propagated.
			callJSP(messageType);
		} catch(Exception e) {
			sendWidgetError(e);
		}
	}
	
	
	/**
	 * This call is used by execute. NOTE: this call includes the JSP.
	 */
	protected void callJSP(String messageType) throws ControllerException, ICCException, IOException {
		String resource = getJSPName(messageType);
		SelnoliaDispatcher rd = request.getSelnoliaDispatcher(resource);
		rd.include(request, response);	
	}
	
	/**
	 * Callable from all subclasses, this logs the stack trace of the exception and includes the error widget.
	 */
	protected void sendWidgetError(Throwable exception) throws ControllerException, ICCException, IOException {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);		
		// The full stack trace is passed to the page as a string, not as the Throwable.
		exception.printStackTrace(pw);
		String stack = sw.toString();
		log.error(stack);
		request.setAttribute("exception", stack);
		// If the error widget itself fails, the exception propagates, because this call is outside
		// the try in callJSP().
		callJSP(ErrorWidgetMessageType);
	}
} // end: WidgetController
