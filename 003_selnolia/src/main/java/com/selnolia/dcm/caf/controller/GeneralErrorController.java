package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.dcm.core.RequestNotEntitledException;
import com.selnolia.dcm.core.TotalFailureException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This controller looks up the exception in the session context and then reports the exception. 
 */
public class GeneralErrorController extends ForwardController {

	private static final Logger log = Logger.getLogger(GeneralErrorController.class);

	/** The HTTP parameter which contains the exception id. */
	public static final String EXCEPTION_ID = "exid";	
	
	Throwable m_exception;

	public GeneralErrorController()
	{		
	}
		
	/**
	 * Retrieves the stored exception and calls the error JSP matching its type.
	 */
	public void execute() throws ControllerException, ICCException, IOException
	{
		try {
			String exId = request.getParameter(EXCEPTION_ID);
			// The exception is looked up in the session under the id from the "exid" parameter; a
			// missing entry leaves it null and leads to GeneralErrorPage.
			m_exception = (Throwable)session.retrieve(exId);
			String entryPoint = request.getParameter("entryPoint");
			request.setAttribute("exception", m_exception);	
			// Not-entitled is tested first and so takes priority if it is also an ICCException.
			if (m_exception instanceof RequestNotEntitledException) {
				callJSP("NotEntitledError", m_exception);
			} else if (m_exception instanceof ICCException) {
				ICCException iccEx = (ICCException) m_exception;
				callJSP("ApplicationError", m_exception);
			} else {
				callJSP("GeneralErrorPage", m_exception);
			}	
		} catch (Throwable e) {
			log.error(e, e);
			throw new ControllerException(new TotalFailureException(e.getMessage()));
		}		
	}

	protected void callJSP(String messageType, Throwable ex) throws ControllerException, ICCException, IOException {
		// The attribute is set again so that callers going straight here also expose the
		// exception.
		request.setAttribute("exception", ex);
		super.callJSP(messageType);
	}

} // end: GeneralErrorController
