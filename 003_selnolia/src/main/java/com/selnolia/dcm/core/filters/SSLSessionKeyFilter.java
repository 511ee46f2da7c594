/*
 * Ties each HTTP session on a secure connection to a random key held in a browser cookie. On the
 * first HTTPS request of a session it issues 30 random bytes as a Base64 cookie and keeps only a
 * digest of those bytes in the session. Later HTTPS requests must send a cookie whose digest
 * matches. On a missing or mismatched cookie it logs a warning and, at the strict level chosen in
 * init, invalidates the session before continuing the chain. Plain HTTP and non-HTTP requests pass
 * straight through, and the random source and digest are static fields shared by every instance.
 */
package com.selnolia.dcm.core.filters;

import com.selnolia.base64.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SSLSessionKeyFilter implements Filter {
    FilterConfig filterConfig;
    private static final Logger log = Logger.getLogger(SSLSessionKeyFilter.class);
    
    private static final String WARN   = "warn";
    private static final String STRICT = "strict";
    /**
     * Holds either WARN or STRICT, since init replaces this default only with a value equal to one
     * of them ignoring case; the later check treats anything not equal to warn as strict.
     */
    private String warnLevel = WARN;
    private static final String SSL_KEY_SESSION_FILTER_ATTR = "SSLFilterAttr";
    private static final String SSL_KEY_COOKIE_NAME = "SSLFilterCookie";
    /**
     * Byte count of each key; 30 bytes fill exactly ten 3-byte Base64 groups, giving a
     * 40-character cookie value with no padding under standard Base64.
     */
    private static final int SSL_KEY_LENGTH = 30;
    /**
     * Shared by all instances and created by the first constructor call; while null, every HTTPS
     * request goes to the error branch of handleHttpsRequest.
     */
    private static SecureRandom secureRandom = null;
    /**
     * MessageDigest keeps internal state, so each use below locks on this shared object; digest()
     * resets it after every call.
     */
    private static MessageDigest messageDigest = null;

    public void destroy()
    {
        if(log.isDebugEnabled())
            log.debug("SSLSessionKeyFilter.destroy()");
    }
    
    public SSLSessionKeyFilter()
    {
        if(secureRandom == null)
        {
            // left to seed itself from the platform's entropy source
            secureRandom = new SecureRandom();
        }
        
        if(messageDigest == null)
        {
            try
            {
                // If no provider offers the algorithm, the field stays null and the failure is
                // only printed, which handleHttpsRequest later reports as not initialized.
                messageDigest = MessageDigest.getInstance("SHA");
            }
            catch(NoSuchAlgorithmException ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    private void handleHttpRequest(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse =(HttpServletResponse)response;
        if(log.isDebugEnabled())
            log.debug("Configured warn level: " + this.warnLevel);
        
        // Only requests over a secure channel get the cookie check; plain ones go down the chain
        // untouched.
        if(!httpRequest.isSecure())
        {
            filterChain.doFilter(request, response);
        }
        else
        {
            handleHttpsRequest(httpRequest, httpResponse, filterChain);
        }
        
    }
    
    private void handleHttpsRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain filterChain) throws IOException, ServletException 
    {
        // getSession() creates a session when none exists, so the first request of a client gets a
        // new session without the key attribute.
        HttpSession httpSession = httpRequest.getSession();
        String clientIPAddr = httpRequest.getRemoteAddr();
        String filterSessionKeyAttr = (String)httpSession.getAttribute(SSLSessionKeyFilter.SSL_KEY_SESSION_FILTER_ATTR);
        Cookie sslFilterCookie = getSSLFilterCookie(httpRequest);
        String sslCookieValue = null;
        String sslCookieValueDigest = null;
        
        if(log.isDebugEnabled())
            log.debug("https request obtained from: " + clientIPAddr);
        
        if(messageDigest != null && secureRandom != null)
        {
            // No key in the session means the session is new, so a key is issued even if the
            // client already sent a cookie.
            if (filterSessionKeyAttr == null) 
            {
                if(sslFilterCookie != null)
                {
                    if(log.isDebugEnabled())
                    {
                        log.debug("SSLSessionKeyFilter = null but SSLFilterCookie found in request from " + clientIPAddr);
                        log.debug("Ignoring the fact that cookie is found when SSLSessionKeyFilter is not found");
                        
                    }
                    // A cookie from an earlier session has no stored digest to compare with, so it
                    // is dropped and a new one replaces it.
                    sslFilterCookie = null;
                }
                
                sslCookieValue = generateSSLCookieValue();
                if(sslCookieValue == null)
                {
                    throw new IOException("Unable to generate cookie value");
                }
                // The secure flag stops the browser from returning the cookie over plain HTTP, and
                // path "/" makes it come back for every path on the host.
                sslFilterCookie = new Cookie(SSLSessionKeyFilter.SSL_KEY_COOKIE_NAME, sslCookieValue);
                sslFilterCookie.setSecure(true);
                sslFilterCookie.setPath("/");
                httpResponse.addCookie(sslFilterCookie);
                synchronized(messageDigest)
                {
                    // The session keeps the digest of the raw random bytes, not the cookie text;
                    // isInValidSession decodes a returned cookie and digests it the same way, so
                    // only a cookie with the same bytes matches.
                    sslCookieValueDigest = Base64.encodeBytes(messageDigest.digest(Base64.decode(sslCookieValue)));
                }
                if(log.isDebugEnabled())
                {
                    log.debug("Generated SSL Cookie value digest:" + sslCookieValueDigest);
                }
                httpSession.setAttribute(SSLSessionKeyFilter.SSL_KEY_SESSION_FILTER_ATTR, sslCookieValueDigest);
                filterChain.doFilter(httpRequest, httpResponse);
            } 
            else 
            {
                // A request without the cookie counts as invalid, just like one whose digest
                // differs.
                if (isInValidSession(sslFilterCookie, filterSessionKeyAttr)) 
                {
                    log.warn("SSL session attribute digest " + filterSessionKeyAttr + " doesn't match with value in cookie");
                    log.warn("Possible session hijacking from " + clientIPAddr);
                    
                    if(this.warnLevel.compareToIgnoreCase(WARN) == 0)
                    {
                        log.warn("Security level is " + WARN + ". So proceed with request.");
                        filterChain.doFilter(httpRequest, httpResponse);
                    }
                    else
                    {
                        // At strict level the session is dropped but the request still runs; the
                        // next request reaching this filter gets a new session with no key and is
                        // issued a new cookie.
                        log.warn("Security level is " + STRICT + ". Going to invalidate session.");
                        // invalidate http session
                        httpSession.invalidate();
                        filterChain.doFilter(httpRequest, httpResponse);
                        log.warn("Session invalidated for " + clientIPAddr);
                    }
                } 
                else 
                {
                    filterChain.doFilter(httpRequest, httpResponse);
                }
            }
        }
        else
        {
         // Neither a cookie is issued nor the chain called here, so later filters and the servlet
         // never see the request.
         log.error("SSLSessionKeyFilter is not initialized properly. So rejecting all requests.");
         log.error("Messagedigest=" + messageDigest + " SecureRandom=" + secureRandom);
        }
    }
    
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException 
    {
        if(log.isDebugEnabled())
            log.debug("START: doFilter");
        
        // Only HTTP request and response pairs can carry sessions and cookies; any other pair is
        // passed on unchanged.
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse)
        {
            this.handleHttpRequest(request, response, filterChain);
        }
        else
        {
            if(log.isDebugEnabled())
                log.debug("Not a http request");
            filterChain.doFilter(request, response);
        }      
        
        if(log.isDebugEnabled())
            log.debug("END: doFilter");
    }
    
    private boolean isInValidSession(Cookie cookie, String sessionFilterKeyAttr)
    {
        // Starts as invalid so that both a null cookie and a differing digest return true; only an
        // equal digest clears it.
        boolean retValue = true;
        
        if(log.isDebugEnabled())
        {
            log.debug("IsInValidSession()>");
            log.debug("Cookie is null:" + (cookie == null));
            log.debug("Session filter key attr =" + sessionFilterKeyAttr);
        }
        
        if(cookie != null)
        {
         String cookieValue  = cookie.getValue();
         byte[] cookieDigest;
         synchronized(messageDigest)
         {
             cookieDigest = messageDigest.digest(Base64.decode(cookieValue));
         }
         if(log.isDebugEnabled())
         {
             log.debug("cookie value digest:" + Base64.encodeBytes(cookieDigest));
         }
         
         // The stored attribute is decoded from Base64 back into digest bytes, and isEqual
         // compares the two byte arrays.
         if(MessageDigest.isEqual(cookieDigest, Base64.decode(sessionFilterKeyAttr)))
             retValue = false;
        }
            
        if(log.isDebugEnabled())
        {
            log.debug((retValue == true) ? "Invalid Session." : "Valid Session.");
            log.debug("<IsInValidSession()");
        }
        return retValue;
    }
    
    private Cookie getSSLFilterCookie(HttpServletRequest request)
    {
        if(log.isDebugEnabled())
            log.debug("START:getSSLFilterCookie");
        
        Cookie retCookie = null;
        // getCookies() returns null when the request carries no cookies, which the null check
        // guards.
        Cookie[] cookies = request.getCookies();
        if (cookies != null && cookies.length > 0) 
        {
            for (int i = 0; i < cookies.length; i++) 
            {
                if(log.isDebugEnabled())
                    log.debug("Cookie [" + (i+1) + "] : " + cookies[i].getName());
                
                // The loop does not stop at a match, so with several cookies of this name the last
                // one is used.
                if (cookies[i].getName().equals(SSLSessionKeyFilter.SSL_KEY_COOKIE_NAME)) 
                {
                    retCookie = cookies[i];
                }
                
            }
            
            if(log.isDebugEnabled())
                log.debug((retCookie == null) ?  "SSLFilterCookie not found in request" : "SSLFilterCookie found in request");
        }
        else
        {
            if(log.isDebugEnabled())
                log.debug("There was no cookie in request.");
        }
        
        if(log.isDebugEnabled())
            log.debug("END:getSSLFilterCookie");
        
        return retCookie;
    }
    
    private String generateSSLCookieValue()
    {
        String value = null;
        byte[] bytes = new byte[SSLSessionKeyFilter.SSL_KEY_LENGTH];
        secureRandom.nextBytes(bytes);
        value = Base64.encodeBytes(bytes);
        return value;
    }
    
    public void init(FilterConfig filterConfig) throws ServletException
    {
        this.filterConfig = filterConfig;
        String secLevel = filterConfig.getInitParameter("securityLevel");
        
        // A missing or unknown value keeps the default warn level; a matching value is stored in
        // its original case, which the case-insensitive check in handleHttpsRequest accepts.
        if( (secLevel != null) &&
            ( (secLevel.compareToIgnoreCase(WARN) == 0) ||
              (secLevel.compareToIgnoreCase(STRICT) == 0)
            )
          )
            this.warnLevel = secLevel;
        
        if(log.isDebugEnabled())
            log.debug("Security level is: " + this.warnLevel);
    }
}
