/*
 * Servlet base for JSP pages. init stores the ServletConfig before calling the jspInit hook, and
 * destroy forwards to the jspDestroy hook; both are final, so subclasses customise only through
 * these hooks. Each request is wrapped in a SelnoliaRequest and bracketed by startServiceJSP and
 * endServiceJSP around the generated _jspService. A per-thread context is cleared after every
 * request.
 */
package com.selnolia.dcm.core;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

import org.apache.log4j.Logger;

/**
 * Base superclass for the JSP pages of selnolia applications.
 */
public abstract class BaseJSP implements HttpJspPage { 

	private static final Logger log = Logger.getLogger(BaseJSP.class);
	
	private ServletConfig config;

	/**
	 * Per-thread slot for page data; service resets it to null after each request.
	 */
	protected ThreadLocal localContext = new ThreadLocal();
	
	public BaseJSP()
	{
	}
	
	public final void destroy()
	{
		jspDestroy();
	}
	
	public final ServletConfig getServletConfig()
	{
		return config;
	}
	
	public String getServletInfo()
	{
		return "Selnolia Base Superclass for an HTTP JSPs";
	}
	
	public final void init(ServletConfig config) throws ServletException
	{
		// Assigned before jspInit runs, so jspInit can already call getServletConfig.
		this.config = config;
		jspInit();
	}

	public final void service(ServletRequest req, ServletResponse res) throws ServletException, IOException
	{
		// endServiceJSP runs only when _jspService returns normally, but the finally block still
		// clears the thread-local when it throws.
		try {
			HttpServletRequest request = (HttpServletRequest) req;
			HttpServletResponse response = (HttpServletResponse) res;
			SelnoliaRequest selnoliaRequest = SelnoliaRequest.createWrapper(request);
			selnoliaRequest.startServiceJSP();
			_jspService(request, response);
			if(selnoliaRequest != null)
				selnoliaRequest.endServiceJSP();
		}
		finally {
			if (log.isDebugEnabled()) log.debug("> cleaning up JSP ThreadLocal.");
			// Container threads are reused across requests, so clearing this stops one request's
			// data from reaching the next request served on the same thread.
			localContext.set(null);
		}
	}
	
	/** 
	 * Should override this method if need to process parameters
	 */
	public void jspInit(){}
    
	/** 
	 * Should override this as necessary
	 */
    public void jspDestroy(){}
    
}
