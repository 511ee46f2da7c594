/*
 * Looks up a message type once, at construction, and dispatches requests to the JSP it maps to.
 * Each forward or include calls getJSPDispatcher, which reads the type's JSP_MAPPING, passes it
 * through SelnoliaI18N.getLocaleBasedResource when a current session exists, stores the chosen
 * path in the request attribute "core.jsp" and returns the container's dispatcher for that path.
 */
package com.selnolia.dcm.caf;

import com.selnolia.api.exception.SelnoliaRuntimeException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.messageType.MTPropertyType;
import com.selnolia.api.messageType.MessageType;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.api.messageType.PathMapping;
import com.selnolia.dcm.core.SelnoliaSession;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * This is similar to a RequestDispatcher, but interacts entirely at the messageType level.
 */
public class MessageTypeDispatcher implements RequestDispatcher
{
	private static final Logger log = Logger.getLogger(MessageTypeDispatcher.class); 
	
	/**
	 * Set only by the constructors and never null afterwards, because both throw
	 * SelnoliaRuntimeException rather than leave it unset.
	 */
	private MessageType m_messageType;
	
	
	public MessageTypeDispatcher(String messageTypeName)
	{	
		// The factory's result is checked right away, so an unknown name fails here instead of on
		// the first dispatch.
		m_messageType = MessageTypeObjectFactory.getMessageTypeObjectFactory().getMessageType(messageTypeName);
		if (m_messageType == null)	{
			throw new SelnoliaRuntimeException("Illegal message type (null).");
		}
	}
	
	public MessageTypeDispatcher(MessageType messageType)
	{
		if (messageType != null) 
				m_messageType = messageType;
		else
			throw new SelnoliaRuntimeException("Illegal message type (null)."); 	
	}									
  
    // ---   RequestDispatcher methods:

    /**
     * For this method, the messagetype name must map to a JSP name. 
     */    
    public void forward(ServletRequest servletRequest, ServletResponse servletResponse)
        throws ServletException, IOException
    {
        // The resource is resolved again on every call, not cached, so the session current at
        // dispatch time decides which JSP is used.
        RequestDispatcher rd = getJSPDispatcher(servletRequest);
        rd.forward(servletRequest, servletResponse);
    }

    /**
     * For this method, the messagetype name must map to a JSP name. 
     */
    public void include(ServletRequest servletRequest, ServletResponse servletResponse)
        throws ServletException, IOException
    {
        RequestDispatcher rd = getJSPDispatcher(servletRequest);
        rd.include(servletRequest, servletResponse);
    }

    private RequestDispatcher getJSPDispatcher(ServletRequest servletRequest)
    {
		PathMapping pathMapping = (PathMapping)m_messageType.getProperty(MTPropertyType.JSP_MAPPING); 
		String rawMapping = pathMapping.getRawMapping();
		String resource = rawMapping;
		
		// Without a current session the raw mapping is used as is.
		SelnoliaSession session = SelnoliaSession.getCurrentSession();
		if (session != null) resource = SelnoliaI18N.getLocaleBasedResource(rawMapping);
		
        // ForwardController.callJSP sets the same attribute name, so a page reads the chosen
        // resource the same way whichever path dispatched it.
        servletRequest.setAttribute("core.jsp", resource);
        RequestDispatcher rd = servletRequest.getRequestDispatcher(resource);
        return rd;
    }
    // --- java.lang methods:

    public String toString()
    {
        return "MessageTypeDispatcher[m_messageType=" + m_messageType + "]";
    }
}
