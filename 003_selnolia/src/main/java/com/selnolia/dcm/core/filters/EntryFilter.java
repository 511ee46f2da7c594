/*
 * Prepares each request before passing it on and turns failures into an error page. init lets the
 * parent set up first, then reads two optional init parameters that decide whether a request with
 * no declared encoding gets one, and which charset it gets. doFilter applies that encoding before
 * delegating to the parent's doFilter. executeFilter delegates to the same parent method inside a
 * catch-all that sends any exception to sendErrorPage.
 */
package com.selnolia.dcm.core.filters;

import com.selnolia.api.exception.SelnoliaExceptionInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EntryFilter extends SelnoliaFilter {

	  private static final Logger log = Logger.getLogger(EntryFilter.class);

	  private boolean setRequestCharacterEncoding = true;
	  private String defaultRequestCharacterEncoding = "UTF-8";

	  //------------------------------------------------------------
	  		
	  public void init(FilterConfig filterConfig) throws ServletException
	  {
		  super.init(filterConfig);
		  initSetRequestCharacterEncoding(filterConfig);
	  }

	  //------------------------------------------------------------
	  		
	  private void initSetRequestCharacterEncoding(FilterConfig filterConfig)
	  {
          String value = null;
          
          value = filterConfig.getInitParameter("setRequestCharacterEncoding");
          // An absent or empty parameter keeps the field default; Boolean.valueOf yields true only
          // for "true" in any case, so "yes" or "1" turns the encoding step off.
          if (value != null && value.length() > 0)
          {
        	  setRequestCharacterEncoding = Boolean.valueOf(value).booleanValue(); 
          }

          if (log.isDebugEnabled())
          { log.debug("setRequestCharacterEncoding=" + setRequestCharacterEncoding); }

          value = filterConfig.getInitParameter("requestCharacterEncoding");
          // Same rule as above: an absent or empty value leaves UTF-8 in place, otherwise the name
          // is taken as given, and an unknown charset surfaces as UnsupportedEncodingException
          // from setCharacterEncoding when a request uses it.
          if (value != null && value.length() > 0)
          {
        	  defaultRequestCharacterEncoding = value; 
          }

          if (log.isDebugEnabled())
          { log.debug("defaultRequestCharacterEncoding=" + defaultRequestCharacterEncoding); }
	  }

	  //------------------------------------------------------------
	  		
	  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) 
	  throws IOException, ServletException
	  {
		  // Runs before delegating because the servlet API ignores setCharacterEncoding once
		  // parameters or the body have been read; done later, form data would be decoded with the
		  // container default.
		  this.setRequestCharacterEncoding(request);
		  super.doFilter(request, response, filterChain);
	  }

	  //------------------------------------------------------------
	  		
	  private void setRequestCharacterEncoding(ServletRequest request) throws UnsupportedEncodingException
	  {
         if (setRequestCharacterEncoding)
         {
        	String requestEncoding = request.getCharacterEncoding();
        	// An encoding the client declared, e.g. a charset in Content-Type, is left alone; only
        	// requests with none get the configured default.
        	if (requestEncoding==null && defaultRequestCharacterEncoding!=null)
            {
          	  request.setCharacterEncoding(defaultRequestCharacterEncoding);
          	  if (log.isDebugEnabled())
          	  { log.debug("set request.setCharacterEncoding =" + defaultRequestCharacterEncoding); }
            }
          }
	  }
	  
	  //------------------------------------------------------------
	  		
	  public void executeFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
	  		throws IOException, ServletException       
	  {
		try
        {
          super.doFilter(request, response, filterChain);                     
        }
        catch (ServletException servletException)
        {
          // Selnolia exceptions wrap the real cause, so the chained exception is shown instead of
          // the wrapper.
          if (servletException instanceof SelnoliaExceptionInterface)
          {
        	  sendErrorPage(request, response, ((SelnoliaExceptionInterface)servletException).getChainedException());
          }
          else
          {
        	  sendErrorPage(request, response, servletException);
          }
        }
        catch (Throwable mainException)
        {
        	// RuntimeException and Error are caught here as well, so no failure from the chain
        	// reaches the container; each one ends in sendErrorPage.
        	sendErrorPage(request, response, mainException);
        }
    }
	
	//------------------------------------------------------------
	  		
	protected void sendErrorPage(ServletRequest request, ServletResponse response, Throwable mainException)
	{
	      // 1.  Log the exeption

	      try
	      {
	    	  // Only toString is logged, meaning class and message without a stack trace; the
	    	  // surrounding try keeps a failing logger from stopping the error page.
	    	  log.error(mainException.toString());
	      }
	      catch (Throwable ex)
	      {
	    	  if (log.isDebugEnabled())
	    	  { log.debug(ex.getStackTrace()); }
	    	  
	      }
	      
	      // 2. Send back Error Page

	      try
	      {
	          /* try to forward to /error.jsp */
	          request.setAttribute("javax.servlet.jsp.jspException", mainException);
	          request.setAttribute("back", "2");
	          RequestDispatcher rd = request.getRequestDispatcher("/error.jsp");
	          // Forwarding can fail, for example when the response is already committed, and
	          // control then falls to the catch below.
	          rd.forward(request, response);
	       }
	       catch (Throwable ex2)
	       {
	          // Fallback when the error page cannot be shown: a bare 500 status, with the
	          // forwarding failure printed to stderr afterwards.
	          try
	          {
	             ((HttpServletResponse) response).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	          }
	          catch (IOException e)
	          {
	        	  e.printStackTrace();
	          }
	          ex2.printStackTrace(System.err);
	       }
	       
	 }


}
