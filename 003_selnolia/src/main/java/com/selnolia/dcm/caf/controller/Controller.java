package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.SelnoliaContext;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaResponse;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;

/**
 * The base type for control objects which perform the main logic within the application. It is here to provide a single interface
 * type for Controller rules.
 */
public abstract class Controller
{

	/**
	 * The application context.
	 */
	protected SelnoliaContext application = null;
	
	/**
	 * The session.
	 */
	protected SelnoliaSession session = null;
	
	/**
	 * The request.
	 */
	protected SelnoliaRequest request = null;
	
	/**
	 * The response.
	 */	
	protected SelnoliaResponse response = null;

	/**
	 * Initialize and do preconditions.
	 * @var application the application
	 * @var session the session
	 * @var request the request
	 * @var response the response
	 */
	public void init(SelnoliaContext application, SelnoliaSession session, SelnoliaRequest request, SelnoliaResponse response) throws ControllerException, ICCException {
		
		// All four fields are assigned before preExecuteCheck, so an override can read them
		// through the getters.
		this.application = application;
		this.session = session;
		this.request = request;
		this.response = response;
		
		preExecuteCheck();
	}

		
	/**
	 * Executes a controller.
	 * @throws IOException
	 */
	public abstract void execute() throws ControllerException, ICCException, IOException;

	/**
	 * By default it does nothing; subclasses throw here to stop the controller before execute
	 * runs.
	 */
	protected void preExecuteCheck() throws ControllerException, ICCException {}
	
	protected SelnoliaContext getContext() {
		return application;
	}
	
	protected SelnoliaSession getSession() {
		return session;
	}
	
	protected SelnoliaRequest getRequest() {
		return request;
	}

	protected SelnoliaResponse getResponse() {
		return response;
	}


} // end:Controller
