package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.SelnoliaDispatcher;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;

/**
 * This controller inherits from the WidgetController to allow the WidgetController to do all of the processing of a 
 * widget, except that the widget is now packaged within a widget framework. Note that the request message type
 * is the widget message type.
 */
public class WidgetFrameworkController extends WidgetController
{
	public static final String FRAMEWORK_MESSAGE_TYPE = "WidgetFrameworkJSP";
	
	/**
	 * This callJSP actual calls the widget framework, which in turn gets bound to the widget data.
	 */	
	protected void callJSP(String widgetDataMessageType) throws ControllerException, ICCException, IOException
	{
		// The widget's own JSP is not included directly; its path is handed to the framework page
		// as "widgetDataFile".
		String widgetDataJSP = getJSPName(widgetDataMessageType);
		String widgetTitle = request.getParameter("widgetTitle");
		request.setAttribute("widgetDataFile", widgetDataJSP);
		request.setAttribute("widgetTitle", widgetTitle);
		request.setAttribute("widgetMessageType", request.getMessageType());
		// The hook runs after the widget attributes are set, so overrides can read or replace
		// them.
		doAppSpecificProcessing();

		// The framework page is always included in place of the widget page.
		String resource = getJSPName(FRAMEWORK_MESSAGE_TYPE);
		SelnoliaDispatcher rd = request.getSelnoliaDispatcher(resource);
		rd.include(request, response);
	}
	
	/**
	 * By default it does nothing; subclasses add their own request attributes here.
	 */
	protected void doAppSpecificProcessing() throws ControllerException, ICCException, IOException {
		
	}
} // end: WidgetFrameworkController
