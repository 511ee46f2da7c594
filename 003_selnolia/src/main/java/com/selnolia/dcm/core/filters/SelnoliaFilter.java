package com.selnolia.dcm.core.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * Base filter that runs executeFilter at most once per request, using an attribute named after the
 * concrete class.
 */
public abstract class SelnoliaFilter implements Filter {

   private static final Logger LOGGER = Logger.getLogger( SelnoliaFilter.class );
   FilterConfig m_filterConfig;

   public void init(FilterConfig filterConfig) throws ServletException {
      m_filterConfig = filterConfig;
   }

   /**
    * Set the filter name as an attribute in the request
    * to indicate that the Filter was called.
    */
   public void doFilter( ServletRequest request, ServletResponse response, FilterChain filterChain )
      throws IOException, ServletException {
      final String filterName = getFilterName();
      final Object at = request.getAttribute(filterName );

		// Check for a recursive call, which can occur if this filter is called twice in the
      // filterChain
		if (at != null) {
         // if it has been to this filter before, then skip to the next filter...
			filterChain.doFilter(request, response);
         return;
		}

      if ( LOGGER.isDebugEnabled() ) LOGGER.debug( "Entering Filter: " + getFilterName() );
		// if it has not been here before, then set the attribute
			request.setAttribute(filterName, "we were here");

    	 executeFilter( request, response, filterChain );

      if ( LOGGER.isDebugEnabled() ) LOGGER.debug( "Leaving Filter: " + getFilterName() );
   }

   protected abstract void executeFilter( ServletRequest request, ServletResponse response, FilterChain filterChain ) 
      throws IOException, ServletException;

   /**
    * Subclasses sharing a name would skip each other, because the name is the key for the
    * once-per-request check.
    */
   protected String getFilterName() {
      return getClass().getName();
   }

   public void destroy() {
   }
}
