package com.selnolia.dcm.core.filters;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class is used to make sure that incoming IP request is part of the
 * whitelist. It is used as a servlet filter
 * 
 */

public class RequestIPFilter implements Filter
{
    private static final Logger log =
            Logger.getLogger(RequestIPFilter.class);

    // Comma used as separator for collecting allowed IPs.
    private static final String IP_LIST_SEPARATOR = ",";
    // ALlowable hosts parameter
    private static final String ALLOWABLE_HOSTS = "AllowableHosts";

    private String allowedIPs = null;

    /**
     * Log trace message
     */
    public void destroy()
    {
        if (log.isDebugEnabled())
            log.debug("RequestIPFilter destroyed");
    }
    
    /**
     * Check whether IP address from which request comes is part of the whitelist
     * or not. Request is processed if IP address is part of the whitelist, else
     * not.
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain filterChain) throws IOException, ServletException
    {
        if (log.isDebugEnabled())
            log.debug("START: doFilter");

        if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse))
        {
            HttpServletRequest httpRequest = (HttpServletRequest) request;

            String clientIPAddr = httpRequest.getRemoteAddr();

            if (log.isDebugEnabled())
            {
                log.debug("IP of remote user: " + clientIPAddr);
                log.debug("Allowed IP's: " + allowedIPs);
            }

            if (allowedIPs != null && allowedIPs.length() > 0) 
            {
                boolean isAllowed=false;

                // check for one single IP or multiple IPs 
                String[] allowedIPList = allowedIPs.split(IP_LIST_SEPARATOR);
                int size = allowedIPList.length;
                int i=0;

                // check if the ip address pattern matches the incoming 
                // ip address                 
                while(!isAllowed && i < size)
                {
                    String ipRegex = allowedIPList[i++].trim();
                    if (log.isDebugEnabled())
                    {
                        log.debug("Comparing client IP: " + clientIPAddr
                              + " against regular expression: " + ipRegex);                      
                    }

                    // An entry that is not a valid regex throws PatternSyntaxException, which
                    // fails the request instead of skipping that entry.
                    isAllowed = Pattern.matches(ipRegex, clientIPAddr);
                }                    

                if (isAllowed)
                {
                    if (log.isDebugEnabled())
                        log.debug("Client IP: " + clientIPAddr + " is part of the allowed IP list");

                    // Chain is called only on a match. A rejected request gets no status or body,
                    // so the client sees an empty response with the container's default status.
                    filterChain.doFilter(request, response);
                }                                               
                else
                {
                    if (log.isInfoEnabled())
                        log.info("Client IP is not part of the allowed IP list. Request is not processed");
                }
            }
            else
            {
                // allowed IPs have not been configured - approve
                // all IP addresses
                filterChain.doFilter(request, response);
            }
        }
        else
        {
            if (log.isDebugEnabled())
                log.debug("Not a http request");
            filterChain.doFilter(request, response);

        }
        if (log.isDebugEnabled())
            log.debug("END: doFilter");
        return;

    } // end of doFilter

    /*
     * The init method for the filter
     * 
     */
    public void init(FilterConfig filterConfig) throws ServletException
    {
        allowedIPs = filterConfig.getInitParameter(ALLOWABLE_HOSTS);        
    }

}// end of class
