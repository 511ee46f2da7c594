/*
 * Times a request with the start and stop inherited from Timer, and labels the result by the
 * request's message type. setRequest attaches the SelnoliaRequest. hasSelnoliaRequest and
 * getMsgType let RequestStats choose the bucket for each type.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.messageType.ApplicationObjectID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class RequestTimer extends Timer {
    SelnoliaRequest m_req = null;
    
    public static String REQUEST_TIMER = "com.selnolia.dcm.util.RequestTimer";

    private final static Logger log =
	Logger.getLogger(RequestTimer.class);

    public void setRequest(SelnoliaRequest req) {
        m_req = req;
    }

    public void start() {
        super.start();
        // Resets the inherited m_id label each time the timer starts.
        m_id = "UNKNOWN";
    }
    
    public void stop() {
        super.stop();
        ApplicationObjectID id = null;
        if(  id != null ) {
            m_id = "! " + id.toString();
        }
        else {
            m_id = "@ ";
        }
    }

    public boolean hasSelnoliaRequest() {
        return (m_req != null);
    }
    
    public String toString() {
        return toString(null);
    }
    
    /**
     * Picks the label in order: the SelnoliaRequest's message type, then its request URI. With no
     * SelnoliaRequest it uses the given request's URI, and with neither it uses "mt=UNKNOWN". A
     * failed message-type lookup is logged at debug and falls through to the URI.
     */
    public String toString(ServletRequest request) {
        String mt = null;
        if( m_req != null ) {
            try { 
                mt = m_req.getMessageType();
            }
            catch(ICCException ex) {
		if (log.isDebugEnabled())
		    log.debug( ex.getStackTrace());
            }
        }

        if( mt == null ) {
            if( m_req == null ) {
                if( request != null ) {
                    // Casts to HttpServletRequest, so a request that is not HTTP throws
                    // ClassCastException here.
                    mt = ((HttpServletRequest)request).getRequestURI();
                }
                else {
                    mt = "mt=" + "UNKNOWN";
                }
            }
            else {
                mt = m_req.getRequestURI();
            }
        }
        
        StringBuffer sb = new StringBuffer(mt);
        sb.append(" took ");
        sb.append(super.toString());
        return sb.toString();
    }

    /**
     * Follows the same fallback as toString but catches any Exception. With no request attached it
     * returns plain "UNKNOWN", without the "mt=" prefix.
     */
    public String getMsgType() {
        String mt = null;
        if( m_req != null ) {
            try { 
                mt = m_req.getMessageType();
            }
            catch(Exception ex) {
		if (log.isDebugEnabled())
		    log.debug( ex.getStackTrace());
            }
        }

        if( mt == null ) {
            if( m_req == null ) {
                mt = "UNKNOWN";
            }
            else {
                mt = m_req.getRequestURI();
            }
        }
        
        return mt;
    }
}
