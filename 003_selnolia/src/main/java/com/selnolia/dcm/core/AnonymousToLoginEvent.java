/*
 * Event that carries the SelnoliaSession given to its constructor. Its getSource method always
 * returns null, so listeners can reach the session only through getSession.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.eventbus.SelnoliaEvent;
import com.selnolia.api.eventbus.EventProducer;
import com.selnolia.api.eventbus.IRWEvent;

public class AnonymousToLoginEvent implements IRWEvent, SelnoliaEvent 
{

    protected SelnoliaSession m_session = null;
    
    public AnonymousToLoginEvent(SelnoliaSession session )
    {
        m_session = session;
    }
    
    public EventProducer getSource()
    {
        return null;
    }

    public SelnoliaSession getSession()
    {
        return m_session;
    }

}
