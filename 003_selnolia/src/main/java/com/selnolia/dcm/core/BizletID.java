/*
 * Application object identifier that adds an interface type and an optional event tag to the
 * message type passed to the superclass. The two-argument constructor leaves the event tag null.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.messageType.ApplicationObjectID;

public class BizletID extends ApplicationObjectID {

    String m_interfaceType = null;
    String m_eventTag = null;

    public BizletID(String messageType, String interfaceType) {
        super (messageType);
        m_interfaceType = interfaceType;
    }
    
    public BizletID(String messageType, String interfaceType, String eventTag) {
        super (messageType);
        m_interfaceType = interfaceType;
        m_eventTag = eventTag;
    }
    
	public String getEventTag() {
		return m_eventTag;
	}
	
	public String getInterfaceType() {
		return m_interfaceType;
	}
	
	/**
	 * Builds the superclass string followed by a dot and the event tag. StringBuffer appends a
	 * null tag as the text "null", so a tagless id ends in ".null".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer( super.toString());
        sb.append(".");
        sb.append(getEventTag());
        return sb.toString();
	}
}
