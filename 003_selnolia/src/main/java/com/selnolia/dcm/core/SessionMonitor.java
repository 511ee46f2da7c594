/*
 * Counts HTTP sessions as the container creates and destroys them, and logs each one with a digest
 * of its ID rather than the raw ID. When a session ends, the ISessionExpiryListener is told first,
 * and then a SessionExpiryEvent carrying the raw ID is fired. Failures in either step are printed
 * and not rethrown.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.cryptography.CryptoFactory;
import com.selnolia.api.cryptography.Digester;
import com.selnolia.api.dataservices.ISessionExpiryListener;
import com.selnolia.api.eventbus.EventBus;
import com.selnolia.api.eventbus.EventProducer;
import com.selnolia.api.objmgr.OMWrapper;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

/**
 *
 * Keep track of the active (open) sessions.
 *
**/
public class SessionMonitor implements HttpSessionListener, EventProducer
{
	private final static Logger log =
		Logger.getLogger(SessionMonitor.class);
	
	/**
	 * The counters are static, so every SessionMonitor instance shares them; the constructor is
	 * public, so more than one instance can exist.
	 */
	protected static final SessionMonitor m_sessionMonitor = new SessionMonitor();

	// Keep track session stats
	protected static volatile int m_sessionCreateCount = 0;
	protected static volatile int m_sessionRemoveCount = 0;
 	private Digester sessionDigester = null;
	
	public SessionMonitor()
	{
	}

	public static SessionMonitor getSessionMonitor() {
		return m_sessionMonitor;
	}

	public static int getSessionsCreatedCount() {
		return m_sessionCreateCount;
	}

	public static int getSessionsRemovedCount() {
		return m_sessionRemoveCount;
	}

	/**
	 * Created minus removed. For example, 5 creations and 2 removals report 3 active sessions.
	 */
	public static int getActiveSessionCount() {
		return m_sessionCreateCount - m_sessionRemoveCount;
	}

	public void sessionCreated(HttpSessionEvent event) {
	    // Looks up the digester on first use rather than at construction.
	    if (sessionDigester == null)
		sessionDigester = CryptoFactory.getInstance().findDigester("DefaultDigester");
	
		HttpSession session = event.getSession();
		String id = session.getId();

		m_sessionCreateCount++;

        StringBuffer buf = new StringBuffer();
		buf.append("BEGIN Session=");
		// A null or empty ID is not digested: a null ID appears as "null" in the log, and an empty
		// ID leaves nothing after "Session=".
		if (id != null && id.length() > 0) {
            //The digester is not synchronized.
            synchronized (sessionDigester) {
                id = sessionDigester.computeDigest(id);
            }
		}
        buf.append(id);
		buf.append(" Active Sessions: ");
		buf.append(Integer.toString(getActiveSessionCount()));
		log.info(buf.toString());
	}

	public void sessionDestroyed(HttpSessionEvent event) {
	    if (sessionDigester == null)
		sessionDigester = CryptoFactory.getInstance().findDigester("DefaultDigester");

		HttpSession session = event.getSession();
		String id = session.getId();
        //keep it around for event notification.
        String sessionId = id;

        m_sessionRemoveCount++;

        StringBuffer buf = new StringBuffer();
		buf.append("END Session=");
		if (id != null && id.length() > 0) {
            //The digester is not synchronized.
            synchronized (sessionDigester) {
                id = sessionDigester.computeDigest(id);
            }
		}
        buf.append(id);
		buf.append(" Active Sessions: ");
		buf.append(Integer.toString(getActiveSessionCount()));
		log.info(buf.toString());

		// Notify the listeners of the session that is being destroyed
		notifySessionDestroyToListeners(session);
	    
        //fire sessionExpiry event
	    EventBus bus = EventBus.getInstance();
	    try {
		bus.fireEvent(new SessionExpiryEvent(this, sessionId));
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	/**
	 * Looks up the listener through OMWrapper on each call. Any Throwable from the lookup or the
	 * callback is printed, so session teardown continues even when it fails.
	 */
	protected void notifySessionDestroyToListeners(HttpSession session) {
		try {
			ISessionExpiryListener dhs = (ISessionExpiryListener) OMWrapper.getObject(ISessionExpiryListener.class);
	    			dhs.sessionDestroyed(session.getId());   
	    } catch ( Throwable t ){
	    	t.printStackTrace();
	    }	
	}

	
} // public class SessionMonitor implements HttpSessionListener {
