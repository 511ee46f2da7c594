/*
 * Ties each HTTP session to the client address that first used it and reacts when a later request
 * on that session comes from another address. init picks the reaction from the securityLevel
 * parameter. doFilter records the address in a session attribute on first sight, then compares it
 * on every later request, either only logging a warning or invalidating the session. Every path,
 * non-HTTP requests included, still passes the request down the chain.
 */
package com.selnolia.dcm.core.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class IPSessionTrackingFilter implements Filter 
{
  private static final Logger log = Logger.getLogger(IPSessionTrackingFilter.class);

  private static final String IP_SESSION_FILTER_ATTR = "IPCheckFilter.ipAddress";    
  // Two possible option for warn level. 
  private static final String WARN   = "warn";    
  // STRICT will imply invalidating the session if some one else attempts 
  // to hijack the session from a different IP address. 
  private static final String STRICT = "strict";        
  FilterConfig filterConfig;
  /**
   * Holds warn or strict in the case it was configured with; doFilter compares it ignoring case,
   * so "STRICT" behaves like "strict".
   */
  private String warnLevel = WARN;
  
  public void destroy() 
  {
    if (log.isDebugEnabled()) 
    {
      log.debug("IPSessionTrackingFilter destroyed");
    }      
  }
  
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) 
  throws IOException, ServletException 
  {
    if(log.isDebugEnabled())
    {    
      log.debug("START: doFilter");
    }
    
    if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse))
    {
      // Cast the request to an HTTP request
      HttpServletRequest httpRequest = (HttpServletRequest) request;
      // Get the session from the request.
      HttpSession httpSession = httpRequest.getSession();
      
      String clientIPAddr = httpRequest.getRemoteAddr(); 
      // getSession() creates a session when none exists, so a first request finds no stored
      // address (null) and takes the recording branch.
      String filterAttr = (String)httpSession.getAttribute(IP_SESSION_FILTER_ATTR);
      if (log.isDebugEnabled())
      {
        log.debug("IP of remote user: " + clientIPAddr);
        log.debug("Stored IP in session : " + filterAttr);                
        log.debug("Configured warn level: " + warnLevel);                    
      }
      
      if (filterAttr == null)
      {
        if (log.isDebugEnabled())
        {        
          log.debug("First time request for this session. Setting "+IP_SESSION_FILTER_ATTR);  
        }              
        httpSession.setAttribute(IP_SESSION_FILTER_ATTR, clientIPAddr);
        filterChain.doFilter(request, response);
      }
      else if (clientIPAddr.compareToIgnoreCase(filterAttr) != 0)
      {
        // The stored address is not replaced, so in warn mode every later request from the new
        // address logs again. Any level other than warn is handled as strict.
        if (warnLevel.compareToIgnoreCase(WARN) == 0)
        {
          log.warn("Possible session hijacking from " + clientIPAddr);
          // An exception/error could be thrown here instead of just 
          // logging a warning. 
          filterChain.doFilter(request, response);
        }
        else
        {
          // Invalidate the session
          httpSession.invalidate();
          // The chain still runs after invalidation; a later getSession() call gets a new session
          // with no stored address, so the new address is recorded then.
          filterChain.doFilter(request, response);
          log.warn("Session invalidation for " + clientIPAddr);          
        }
      }
      else
      {
        filterChain.doFilter(request, response);
      }
    }
    else
    {
      if (log.isDebugEnabled())
      {
        log.debug("Not a http request");
      }
      filterChain.doFilter(request, response);
    }
    if (log.isDebugEnabled())
    { 
      log.debug("END: doFilter"); 
    }
    return;                


  }

  public void init(FilterConfig filterConfig) throws ServletException 
  {
    this.filterConfig = filterConfig;
    String secLevel = filterConfig.getInitParameter("securityLevel");
    if (secLevel != null)
    {
      // Values other than warn or strict, e.g. "high", are ignored and the default warn stays; a
      // missing parameter does the same.
      if (secLevel.compareToIgnoreCase(WARN) == 0 
      || secLevel.compareToIgnoreCase(IPSessionTrackingFilter.STRICT) == 0)
      {
        warnLevel = secLevel;
      }        
    }
    if (log.isDebugEnabled())
    {
      log.debug("Security level is: " + warnLevel);
    }      
  }
}
