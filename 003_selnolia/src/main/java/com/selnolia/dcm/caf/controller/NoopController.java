/*
 * A controller whose execute does nothing, so after init and preExecuteCheck no JSP is dispatched
 * and nothing is written.
 */
package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;

/**
 * A controller which does nothing.
 */
public class NoopController extends Controller
{
	public NoopController()
	{
	}
		
	public void execute() throws ControllerException, ICCException, IOException {
	}
	
} // end: NoopController
