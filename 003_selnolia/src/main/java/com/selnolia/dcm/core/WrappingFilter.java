/*
 * Wraps each servlet request and response in Selnolia types and registers them. It then selects
 * the current partner, adjusts the session and passes the wrappers down the filter chain, followed
 * by post-processing and begin and end log lines. A separate timer logger records debug timestamps
 * around each stage. Session ids are digested before logging through one shared Digester, which is
 * looked up lazily and used under synchronization. Once the try block is entered, the finally
 * block saves the current session data and clears the registered request and response, whether or
 * not the chain threw.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.context.DomainPartnerHelper;
import com.selnolia.api.cryptography.CryptoFactory;
import com.selnolia.api.cryptography.Digester;
import com.selnolia.api.dataservices.SQLStat;
import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.filters.SelnoliaFilter;
import com.selnolia.monitormemory.BytesFormatUtil;
import com.selnolia.monitormemory.MemoryUsageBean;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WrappingFilter extends SelnoliaFilter {

    private static final Logger log = Logger.getLogger(WrappingFilter.class);
    private static final Logger timerLog = Logger.getLogger("com.selnolia.dcm.messaging.timer.WrappingFilter");

     /**
      * Looked up on the first request and then shared by every thread running this filter; each
      * computeDigest call below locks on it.
      */
     private Digester sessionDigester = null;

     @Override
     public void executeFilter(ServletRequest request,
                               ServletResponse response,
                               FilterChain filterChain)
       throws IOException, ServletException {
         // track the memory allocated by this thread during the request
        MemoryUsageBean.resetThreadTotalAlloc();
        // The per-thread allocation counter is reset and marked first, so unmark at the end
        // reports only bytes allocated while handling this request.
        MemoryUsageBean memBean= new MemoryUsageBean();
        memBean.mark();
        if (sessionDigester == null) {
                sessionDigester = CryptoFactory.getInstance().findDigester("DefaultDigester");
        }

        // Each stage is bracketed by BEGIN and END timestamps on the timer logger; with debug off,
        // the cost is only the level test.
        if(timerLog.isDebugEnabled()) {
          timerLog.debug("<<BEGIN:CreateRequest = "+System.currentTimeMillis());
        }
        
        // createRequest chooses a multipart or plain wrapper from the content type.
        final SelnoliaRequest selnoliaRequest  = createRequest(request);
         
        if(timerLog.isDebugEnabled()) {
          timerLog.debug("<<END:CreateRequest = "+System.currentTimeMillis());
        }


        if(timerLog.isDebugEnabled()) {
          timerLog.debug("<<BEGIN:Register request = "+System.currentTimeMillis());
        }
        SelnoliaRequest.registerRequest(selnoliaRequest);
        if(timerLog.isDebugEnabled()) {
          timerLog.debug(">>END:Register request = "+System.currentTimeMillis());
        }

        if(timerLog.isDebugEnabled()) {
          timerLog.debug("<<BEGIN:Get Selnolia session = "+System.currentTimeMillis());
        }
        // This reference is replaced after adjustSession, so setCurrentPartner sees the session as
        // it was before adjustment.
        SelnoliaSession selnoliaSession = selnoliaRequest.getSelnoliaSession();
        if(timerLog.isDebugEnabled()) {
          timerLog.debug(">>END:Get Selnolia session = "+System.currentTimeMillis());
        }

        try {

                if(timerLog.isDebugEnabled()) {
                  timerLog.debug("<<BEGIN:Set current partner = "+System.currentTimeMillis());
                }
                // Uses the session's hosted partner, else the request's partner name; an
                // ICCException from here on is rethrown as SelnoliaServletException.
                setCurrentPartner (selnoliaRequest, selnoliaSession);
                if(timerLog.isDebugEnabled()) {
                  timerLog.debug(">>END:Set current partner = "+System.currentTimeMillis());
                }
                if(timerLog.isDebugEnabled()) {
                  timerLog.debug("<<BEGIN:LogStart = "+System.currentTimeMillis());
                }
                logStart(selnoliaRequest);
                if(timerLog.isDebugEnabled()) {
                  timerLog.debug(">>END:LogStart = "+System.currentTimeMillis());
                }

                if(timerLog.isDebugEnabled()) {
                  timerLog.debug("<<BEGIN:Create + register response = "+System.currentTimeMillis());
                }
                // The response wrapper is built only after the partner is set and the start line
                // is logged; this pair of wrappers is what the chain receives.
                final SelnoliaResponse selnoliaResponse = createResponse(selnoliaRequest, response);
                SelnoliaResponse.registerResponse(selnoliaResponse);

                if(timerLog.isDebugEnabled()) {
                  timerLog.debug(">>END:Create + register response = "+System.currentTimeMillis());
                }
                // Only under debug logging is the message type logged with the session id; the id
                // is digested first, so the raw value is not written.
                if(log.isDebugEnabled()) {
                        // A null or empty id skips digesting and is logged unchanged.
                        String sid =selnoliaRequest.getSession().getId();
                        if (sid != null && sid.length() > 0) {
                                // Digest the session id so we don't write confidential data
                                // to logs.
                                synchronized(sessionDigester) {
                                        sid = sessionDigester.computeDigest(sid);
                                }
                        }
                        log.debug("^ " + selnoliaRequest.getMessageType() + " " + sid);
                }

                                                        //if there is a request timer being used - set it
                                                        //to the SelnoliaRequest that you just created
                                                        RequestTimer requestTimer = (RequestTimer) request.getAttribute(RequestTimer.REQUEST_TIMER);
                                                        // A RequestTimer left as a request attribute by
                                                        // earlier code is pointed at the new wrapper so it
                                                        // can refer to it.
                                                        if (requestTimer != null) requestTimer.setRequest(selnoliaRequest);


                        // Store the session id before the session adjustments
                        final String sessionId = selnoliaRequest.getSelnoliaSession().getId();

                        if(timerLog.isDebugEnabled()) {
                          timerLog.debug("<<BEGIN:Adjust session = "+System.currentTimeMillis());
                        }

                        // The session id was captured above because adjustSession may return a
                        // different session; the end log line uses the id from before adjustment.
                        selnoliaSession = selnoliaRequest.adjustSession();
                        if(timerLog.isDebugEnabled()) {
                          timerLog.debug(">>END:Adjust session = "+System.currentTimeMillis());
                        }


                
                /* Pass the selnoliaRequest and selnoliaResponse to the actual servlet */
                super.doFilter(selnoliaRequest, selnoliaResponse, filterChain);


                if(timerLog.isDebugEnabled()) {
                  timerLog.debug("<<BEGIN:Post processing = "+System.currentTimeMillis());
                }
                // Runs only when the chain returns normally; an exception skips post-processing
                // and the end log line but not the finally block.
                selnoliaRequest.postProcessing();
                if(timerLog.isDebugEnabled()) {
                  timerLog.debug(">>END:Post processing = "+System.currentTimeMillis());
                }
                if(timerLog.isDebugEnabled()) {
                  timerLog.debug("<<BEGIN:Log end = "+System.currentTimeMillis());
                }
                // unmark returns the bytes this thread allocated since mark at the start of
                // executeFilter.
                logEnd(sessionId, memBean.unmark());
                if(timerLog.isDebugEnabled()) {
                  timerLog.debug(">>END:Log end = "+System.currentTimeMillis());
                }       

        } catch (ICCException e) {
           // Only ICCException is converted; the IO, servlet and runtime catches rethrow their
           // exceptions unchanged, so those reach the container with their own types.
           throw new SelnoliaServletException (e);
        } catch (IOException ioEx) {
                throw ioEx;
        } catch (ServletException serEx) {
                throw serEx;
        } catch (RuntimeException runEx) {
                throw runEx;
        } finally {
                try
                {
                       //if you are here, chances are you don't have anything else to do
                       //with the session. So just force it to save if we can.
                        SelnoliaSession cs = SelnoliaSession.getCurrentSession();
                        // Any Throwable from saving is caught below, so the two reset calls always
                        // run afterwards.
                        if (cs != null) cs.saveSelnoliaSessionData();
                }
                //catch any odd thing that might have happened during the force save of the session data
                //making sure that what ever happens you still will release the request/response 
                //to avoid a memory leak.
                catch (Throwable t)
       {
                if (log.isDebugEnabled()) log.debug("Exception while saving session data - " + t.getMessage());
                }


                // Clears the registered request and response on every path out of the try, whether
                // it ended normally or with an exception.
                SelnoliaAppEnv.resetRequest();
                SelnoliaResponse.resetResponse();
        }

     }


     /**
     * Checks the contentType and creates the appropriate selnolia request.
     * Requests with a 'multipart/form-data' content type are wrapped
     * in a MultiPartRequest.
     */
    protected SelnoliaRequest createRequest(ServletRequest request) {
        String contentType = request.getContentType();
        // A null content type goes straight to a plain wrapper, which also keeps startsWith below
        // from being called on null.
        if (contentType == null) {
            return new SelnoliaRequest((HttpServletRequest) request);
        }
        if(log.isDebugEnabled()) {
                log.debug("contentType="+contentType);
        }
        // This is a prefix match, so a type such as multipart/form-data followed by a boundary
        // parameter still gets the multipart wrapper.
        if (contentType.startsWith("multipart/form-data")) {
            return new MultiPartRequest((HttpServletRequest) request);
        }
        return new SelnoliaRequest((HttpServletRequest) request);
    }

    protected SelnoliaResponse createResponse(SelnoliaRequest request, ServletResponse response) {
        return new SelnoliaResponse((HttpServletResponse) response);
    }

     /**
     * @throws com.selnolia.api.exception.ICCException
     */
     public void setCurrentPartner(SelnoliaRequest request, SelnoliaSession session) throws ICCException {

        // A hosted partner stored in the session takes precedence over the one named by the
        // request.
        String partnerName = session.getHostedPartner();
        if (partnerName == null) {
                partnerName = request.getPartnerName();
                if(log.isDebugEnabled()) {
                        log.debug("No partner in the session - using the partner name from the request - " + partnerName);
                }
        }

        // If neither source has a partner, partnerName is null and is passed on as it is.
        DomainPartnerHelper.getDomainPartnerManager().setCurrentStorefrontAndFacade(partnerName);
     }

     /**
      * Builds one info line with the digested session id, message type, client address, current
      * memory and active thread count.
      */
     private void logStart(SelnoliaRequest request) throws ICCException {
                StringBuffer buf = new StringBuffer();
                buf.append("BEGIN Request. Sess=");
                String sid = request.getSession().getId();

                if (sid != null && sid.length() > 0) {
                        // Digest the session id so we don't write confidential data
                        // to logs.
                        synchronized(sessionDigester) {
                                sid = sessionDigester.computeDigest(sid);
                        }
                }

                buf.append(sid);
                buf.append(" MT=");
                buf.append(request.getMessageType());
                buf.append(" IP=");
                buf.append(request.getRemoteAddr());
                buf.append(" Mem=");
                buf.append(Memory.getCurrMemory());
                buf.append(" Thrds=");
                buf.append(Integer.toString(java.lang.Thread.activeCount()));

                log.info(buf.toString());
     }

    private void logEnd(String sessionId, long allocBytes) {
               StringBuffer buf = new StringBuffer();
               buf.append("END Request. Session=");
               // Drops the last hyphen and everything after it before digesting, so "abc-1"
               // becomes "abc". sessionId must be non-null here because lastIndexOf runs before
               // the null test.
               int index = sessionId.lastIndexOf('-');
               if (index >= 0) sessionId = sessionId.substring(0,index);

               if (sessionId != null && sessionId.length() > 0) {
                // Digest the session id so we don't write confidential data
                // to logs.
                synchronized(sessionDigester) {
                        sessionId = sessionDigester.computeDigest(sessionId);
                }
               }


               buf.append(sessionId);
               buf.append(" Mem=");
               buf.append(Memory.getCurrMemory());
               buf.append(" Thrds=");
               buf.append(Integer.toString(Thread.activeCount()));
                buf.append(" alloc=");
                // alloc is this request's thread allocation in readable form; sql and size are
                // summaries taken from SQLStat and ResponseSizeStat.
                buf.append(BytesFormatUtil.format(allocBytes));
               buf.append(" sql=");
               buf.append(SQLStat.toLogString());
               buf.append(" size="); 
               buf.append(ResponseSizeStat.toLogString());
               log.info(buf.toString());
    }
}
