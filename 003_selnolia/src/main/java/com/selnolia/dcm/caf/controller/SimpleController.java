package com.selnolia.dcm.caf.controller;

import com.selnolia.api.dataservices.IData;
import com.selnolia.api.dataservices.QueryData;
import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.AppExecutionEnv;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The simple controller will collect a BizObjTable, extract the
 * request attributes and the queryData if needed, then forward to a
 * JSP, all in one pass.
 */
public class SimpleController extends ForwardController {

	public SimpleController()
	{
	}
		
	/**
	 * Build a basic bizobjtable from inputs and do a runAppObj.
	 */
	protected BizObjTable calculate() throws ICCException {
		
		BizObjTable requestBizObjects = request.getRequestBizObjects();
		
		String messageType = request.getMessageType();
		// The application object is chosen by the request's message type and receives the request
		// business objects.
		BizObjTable resultBizObjects = AppExecutionEnv.runAppObj(messageType, requestBizObjects);
		return resultBizObjects;
	}
	
	/**
	 * Runs the application object, attaches the resulting beans to the request and then calls <code>callJSP()</code>.
	 */
	public void execute() throws ControllerException, ICCException, IOException
	{
		// Beans must be attached before callJSP, because forwarding hands over the response.
		BizObjTable resultBizObjects = calculate();
		Vector beans = generateBeans(resultBizObjects);
		attachBeans(beans);
		/* If a single top level query data bean is returned by the caling of the service
		 * then that query data must be added as a request attribute
		 */
		if (resultBizObjects != null) {
			// if we run into this case then make sure we add the query data 
			// into the request
			QueryData qData = resultBizObjects.getQueryData();
			// The query data is exposed under the fixed name "queryData" so pages can read it.
			if (qData != null)
				request.setAttribute("queryData", qData);
		}
		callJSP();
	}
	
	protected Vector generateBeans(BizObjTable bizObjects) {
		// A null table gives null, which attachBeans treats as nothing to attach.
		if (bizObjects == null)
			return null;
		
		Vector beans = new Vector(2);
		for (Iterator it=bizObjects.beansIterator(); it.hasNext(); ) {
			IData bean = (IData) it.next();
			beans.add(bean);
		}
		return beans;
	}
	
	protected void attachBeans(Vector beans) {
		if (beans == null)
			return;
		
		for (Iterator it=beans.iterator(); it.hasNext(); ) {
			Object beanObj = it.next();
			
			String beanName = null;
			if (beanObj instanceof IData) {
				IData bean = (IData) beanObj;
				// IData beans are named by their bizobj name; other objects are named by their
				// simple class name.
				beanName = bean.getBizobjName();
			} else {
				
				String className = beanObj.getClass().getName();
				StringTokenizer tokenizer = new StringTokenizer(className,".");
				while (tokenizer.hasMoreTokens()) {
					// the last token is the simple class name.
					beanName = tokenizer.nextToken().trim();
				} 
			}
			
			// lowercase the bean name
			char firstChar = Character.toLowerCase(beanName.charAt(0));
			// The first letter is lowercased, so "Company" becomes "company"; an empty name would
			// throw at charAt(0).
			beanName = (new Character(firstChar)).toString() + beanName.substring(1);
			// Beans with the same name overwrite each other, so the last one wins.
			request.setAttribute(beanName, beanObj); 
		}
	}	
} // end: SimpleController
