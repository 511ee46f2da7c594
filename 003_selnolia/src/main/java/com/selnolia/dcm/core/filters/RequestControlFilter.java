package com.selnolia.dcm.core.filters;

import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.ApplicationState;
import com.selnolia.dcm.core.SelnoliaContext;
import com.selnolia.dcm.core.Memory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Performs runtime checks on the state of the system and HTTP Request. Rejects
 * requests if the server is shutting down, if the pre-initializations have not
 * yet completed, or if the system is under memory duress
 * 
 * (Request parameter and header reporting is also controlled by this filter)
 */
public class RequestControlFilter extends SelnoliaFilter
{
    private static final Logger log = 
            Logger.getLogger(RequestControlFilter.class);
    /**
     * Headers and request parameters go to their own sub-loggers, so those can be enabled
     * separately.
     */
    private static final Logger headerLog = Logger.getLogger(RequestControlFilter.class.getName() + ".showHeader");
    private static final Logger requestLog = Logger.getLogger(RequestControlFilter.class.getName() + ".showRequest");
    
    protected MemoryThreshold m_memoryThreshold = null;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        super.init(filterConfig);
        m_memoryThreshold = MemoryThreshold.initMemoryThreshold();
    }

    @Override
    public void executeFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException
    {
        // The casts assume HTTP; a non-HTTP request fails here with ClassCastException.
        printRequest((HttpServletRequest) request);
        printHeader((HttpServletRequest) request);

        // Assumes the WebApplicationState attribute was set during startup; if it is missing, the
        // next line throws NullPointerException.
        ApplicationState state = (ApplicationState) SelnoliaContext
                .getContext().getAttribute("com.selnolia.dcm.core.WebApplicationState");

        ApplicationState.State currentState = state.getCurrentState();        
        // A null state is treated as ready. Any non-null state other than OPERATIONAL rejects the
        // request with 503.
        if (currentState != null && !currentState.equals(ApplicationState.OPERATIONAL))
        {
            log.error("Application not ready. Application State=" + state);
            rejectRequest((HttpServletRequest) request, (HttpServletResponse) response, "CMGT_E_SERVER_NOT_INITIALIZED");
            return;
        }
        else if (m_memoryThreshold.isOverMemoryThreshold())
        {
            rejectRequest((HttpServletRequest) request, (HttpServletResponse) response, "CMGT_E_SERVER_BUSY");
            // Requests a collection after rejecting, so that memory may drop below the threshold
            // before later requests arrive.
            System.gc();
            // no need to log memory since rejectRequest already does that
            return;
        }
        else
        {
            super.doFilter(request, response, filterChain);
        }
    }

    /**
     * Sends an HTTP reply indicating that the server is unable to service the
     * request at this time and that the client should try again later.
     */
    protected void rejectRequest(HttpServletRequest request, HttpServletResponse response, String reasonString) 
            throws IOException
    {
        // setDateHeader treats 15 as milliseconds since the epoch, so the header is sent as an
        // HTTP date, not as 15 seconds.
        response.setDateHeader("Retry-After", 15L);
        
        ResourceBundle bundle = SelnoliaI18N.getBundle("com.selnolia.dcm.core.CoreResourceBundle");
        // reasonString must be a key in CoreResourceBundle; a missing key throws
        // MissingResourceException.
        String msg = bundle.getString(reasonString);
        response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, msg);
        
        logRejected(request, reasonString);
    }

    private void logRejected(HttpServletRequest request, String reason)
    {
        StringBuffer buf = new StringBuffer("REJECT Request.  ");
        buf.append(reason);
        buf.append(" Session=");
        // getSession() creates a session if none exists, even for a rejected request.
        buf.append(request.getSession().getId());
        buf.append(" Mem=");
        buf.append(Memory.getCurrMemory());
        buf.append(" Thrds=");
        buf.append(Integer.toString(Thread.activeCount()));
        log.error(buf.toString());

    }

    public void printRequest(HttpServletRequest request)
    {
        if (requestLog.isDebugEnabled())
        {
            // Don't log if it appears to be an image and there are no parameters 
            if (request.getParameterMap().size() == 0)
            {
                // no parameters, check if it's an image
                String uri = request.getRequestURI();
                // Any URI whose last dot is somewhere in the path is skipped when it has no
                // parameters, not only image files.
                if (uri.lastIndexOf('.') != -1)
                {
                    return;
                }
            }

            requestLog.debug("----- Request Parameters ---------------------");
            String name;
            Enumeration names = request.getParameterNames();
            while (names.hasMoreElements())
            {
                name = (String) names.nextElement();
                String[] values = request.getParameterValues(name);

                for (int i = 0; i < values.length; i++)
                {
                    requestLog.debug(name + " = " + values[i]);
                }
            }

            requestLog.debug("----- End Parameters -------------------------");
        }
    }

    /**
     * Synchronized so that concurrent requests do not interleave their header blocks in the log.
     */
    public synchronized void printHeader(HttpServletRequest request)
    {
        if (headerLog.isDebugEnabled())
        {
            headerLog.debug("----- Request Header -------------------------");
            String name;
            Enumeration names = request.getHeaderNames();
            while (names.hasMoreElements())
            {
                name = (String) names.nextElement();
                String value;
                Enumeration values = request.getHeaders(name);
                while (values.hasMoreElements())
                {
                    value = (String) values.nextElement();
                    headerLog.debug(name + " = " + value);
                }
            }
            headerLog.debug("----- End Header -----------------------------\n");
        }
    }

    /**
     * Checks if the memory use is above a certain threshold before continuing
     * to process the request.
     */
    static class MemoryThreshold
    {
        // used to determine if the request should be rejected
        protected boolean m_checkMemoryThreshold = false;
        /**
         * Measured in bytes; compared against used heap, which is totalMemory minus freeMemory.
         */
        protected long m_memoryThreshold = 0;

        private static final String PROPERTY_MEMORY_THRESHOLD = "C3_Commerce_Manager.General.memoryThreshold";

        public MemoryThreshold(boolean checkMemoryThreshold, long memoryThreshold)
        {
            m_checkMemoryThreshold = checkMemoryThreshold;
            m_memoryThreshold = memoryThreshold;
        }

        public boolean isCheckMemoryThreshold()
        {
            return m_checkMemoryThreshold;
        }

        public long getMemoryThreshold()
        {
            return m_memoryThreshold;
        }
        
        public boolean isOverMemoryThreshold()
        {
            Runtime rt = Runtime.getRuntime();

            long mem = rt.totalMemory() - rt.freeMemory();
            return isOverMemoryThreshold(mem);
        }

        public boolean isOverMemoryThreshold(long memory)
        {
            if (m_checkMemoryThreshold && memory > m_memoryThreshold)
                return true;
            else
                return false;
        }

        public static MemoryThreshold initMemoryThreshold()
        {
            long memoryThreshold = 0;
            boolean checkMemoryThreshold = false;
            String threshString = LegacyPreferences.getString(PROPERTY_MEMORY_THRESHOLD);

            try
            {
                if (threshString != null)
                {
                    // The preference is in KB and is converted to bytes with long arithmetic
                    // below; for example, 524288 KB becomes 536870912 bytes.
                    memoryThreshold = Integer.parseInt(threshString);

                    // Zero or a negative value leaves checking off, so isOverMemoryThreshold
                    // always returns false.
                    if (memoryThreshold > 0)
                    {
                        // have some threshold
                        checkMemoryThreshold = true;
                        // convert to bytes, the Properties specifies in KB
                        memoryThreshold = memoryThreshold * 1024;
                    }

                    log.info("Memory Threshold=" + memoryThreshold);
                }
            }
            catch (NumberFormatException ex)
            {
                // On a non-numeric value checking stays off with a threshold of 0, because the
                // flag is set only after a successful parse.
                log.error("Non-numeric MemoryThreshold specified, ignoring: " + threshString);
            }

            return new MemoryThreshold(checkMemoryThreshold, memoryThreshold);

        }
    }
}
