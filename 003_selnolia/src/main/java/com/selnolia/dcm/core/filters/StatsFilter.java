/*
 * Brackets the rest of the filter chain with start and end calls on the RequestStats object,
 * resetting SQLStat before the chain runs. The end call receives the RequestTimer that
 * TimingFilter stores on the request under RequestTimer.REQUEST_TIMER.
 */
package com.selnolia.dcm.core.filters;

import com.selnolia.api.dataservices.SQLStat;
import com.selnolia.dcm.core.RequestStats;
import com.selnolia.dcm.core.RequestTimer;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class StatsFilter extends SelnoliaFilter {

    public void executeFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain filterChain) throws IOException, ServletException 
    {
        RequestStats reqStats = RequestStats.getRequestStats();
        reqStats.registerRequestStart();
        try 
        {
            SQLStat.reset();
            super.doFilter(request, response, filterChain);
        } 
        finally 
        {
            try
            {
                RequestTimer requestTimer = (RequestTimer)request.getAttribute(RequestTimer.REQUEST_TIMER);
                reqStats.registerRequestEnd(requestTimer);
            }
            catch(Throwable t)
            {
                // If reading or recording the timer throws, the end is still recorded without it,
                // so the registered start is matched by an end.
                reqStats.registerRequestEnd();
            }
        }
    }
}
