/*
 * Times each request through the rest of the filter chain with a RequestTimer and stores it as a
 * request attribute under RequestTimer.REQUEST_TIMER, where StatsFilter reads it. After the chain
 * returns, it stops the timer and writes an info log line only when the timer reports a Selnolia
 * request.
 */
package com.selnolia.dcm.core.filters;

import com.selnolia.dcm.core.RequestTimer;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class TimingFilter extends SelnoliaFilter {
    private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(TimingFilter.class);
    


    public void executeFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain filterChain) throws IOException, ServletException 
    {
        RequestTimer requestTimer = new RequestTimer();
        requestTimer.start();
        // Stored before the chain runs so downstream code can find this timer on the request.
        request.setAttribute(RequestTimer.REQUEST_TIMER, requestTimer);
        super.doFilter(request, response, filterChain);
        requestTimer.stop();
        if(requestTimer.hasSelnoliaRequest())
            log.info("$ " + requestTimer.toString(request));        
    }
}
