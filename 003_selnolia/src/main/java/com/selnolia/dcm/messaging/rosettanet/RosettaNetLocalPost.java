/*
 * Posts a RosettaNet object to a local endpoint and blocks the caller until the matching reply
 * arrives. postRosettaNetObject records the request header and queue entry time, registers this
 * object with the RosettaNet reply queue manager, posts the bytes, then waits on m_notifyToken.
 * doNotify, called with the reply, builds the reply object, sets m_hasResponse and wakes the
 * waiter. id and hasExpired read the header and entry time saved by the post.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.msgService.LocalPost;
import com.selnolia.api.xml.XMLUtils;

import crysec.KeyManagementException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RosettaNetLocalPost
    extends LocalPost
    implements ReplyQueueNotifier
{

    private static final Logger log = Logger.getLogger( RosettaNetLocalPost.class );

    /**
     * Header of the last posted request, or null when it could not be extracted; id() reads it.
     */
    Document m_requestHeader;
    boolean m_hasResponse = false;
    /**
     * Monitor shared by the wait in postRosettaNetObject and the notify in doNotify.
     */
    Object m_notifyToken = new Object();
    RosettaNetObject m_rnetReplyObject;
    Date m_timeEnteredQueue = null;

    public RosettaNetLocalPost( String urlString )
        throws UnknownHostException, IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, KeyManagementException
    {
        super( urlString );
    }

    public RosettaNetLocalPost( String url, String filename )
        throws UnknownHostException, IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, KeyManagementException
    {
        super( url, filename );
    }

    public RosettaNetObject postRosettaNetObject( RosettaNetObject rnet )
        throws FileNotFoundException, IOException
    {
        ReplyQueueManager replyQueue = ReplyQueueManager.getRosettaNetReplyQueueManager();

        try
        {
            // Any exception leaves the header null, and the post still goes ahead.
            m_requestHeader = rnet.getHeaderXMLMessage( null );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            m_requestHeader = null;
        }

        // Starting point for hasExpired.
        m_timeEnteredQueue = new Date();

        // Registered before posting so a fast reply is not missed. The flag records a notify
        // that comes before wait().
        m_hasResponse = false;
        replyQueue.register( this );

       
        String contentType = RosettaNetHttpResponse.RNET_OBJECT_CONTENT_TYPE + "; version=1.1";
        postBytes( rnet.getRNetObject(), contentType );        
                                                                            

        try
        {
            synchronized ( m_notifyToken )
            {

                if ( log.isDebugEnabled() )
                {
                    log.debug( "--- Waiting (" + m_notifyToken.toString() + ") for the reply--------" );
                }
                // Waits with no timeout until a response is flagged, or until an interrupt. An
                // interrupt is swallowed and may return a null reply.
                while ( !m_hasResponse )
                {
                    m_notifyToken.wait();
                }
            }
        }
        catch ( InterruptedException ie )
        {
        }

        // Returns the reply object stored by doNotify. If the notify carried no reply, or the wait
        // was interrupted, it holds whatever was stored before, which is null on a first post.
        return m_rnetReplyObject;
    }

    /**
     * Returns the InstanceIdentifier under ActionIdentity in the saved request header, or "" when
     * either is absent. It needs postRosettaNetObject to have stored a non-null header.
     */
    public String id()
    {
        String id = "";
        Element elem = com.selnolia.api.xml.XMLUtils.getElementByName( m_requestHeader.getDocumentElement(), "ActionIdentity" );
        if ( elem == null )
        {
            return "";
        }
        id = com.selnolia.api.xml.XMLUtils.getValue( elem, "InstanceIdentifier" );
        if ( id == null )
        {
            id = "";
        }
        return id;
    }

    public void doNotify( ReplyQueueObject reply )
    {

        // Read by the waiter in postRosettaNetObject.
        m_hasResponse = true;

        // A null reply still sets the flag and releases the waiter.
        if ( reply != null )
        {
            byte[] content = reply.getContent();

            m_rnetReplyObject = new RosettaNetObject( content );
        }

        synchronized ( m_notifyToken )
        {

            if ( log.isDebugEnabled() )
            {
                log.debug( "--- Notifying (" + m_notifyToken.toString() + ")--------" );
            }

            m_notifyToken.notify();
        }
    }

    /**
     * Compares now with the entry time plus the given seconds: an entry at T with 30 seconds gives
     * false before T+30000 ms and true from then on. It needs postRosettaNetObject to have set the
     * entry time.
     */
    public boolean hasExpired( int seconds )
    {
        long time = m_timeEnteredQueue.getTime();
        time += (long)( seconds * 1000 ); // in milli sec
        Date currDate = new Date();
        long diff = currDate.getTime() - time;
        if ( diff < 0 )
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
