package com.selnolia.dcm.bizlet;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.SelnoliaRuntimeException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.messageType.AbstractObjectID;
import com.selnolia.api.messageType.JSPObjectID;
import com.selnolia.api.messageType.MTPropertyType;
import com.selnolia.api.messageType.MessageType;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.dcm.caf.controller.Controller;
import com.selnolia.dcm.core.BizletID;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.messaging.XMLResponse;

import java.io.IOException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * Front controller that maps a request's message type to a bizlet, runs it, then hands its output
 * to the JSP or XML response generator. The counters are static and unsynchronized, so concurrent
 * requests can lose increments.
 */
public class BizRouter extends Controller
{
    // Request received count
    static int m_requestsReceived = 0;
    // Request processed count
    static int m_requestsProcessed = 0;
    // General Request Processing error count
    static int m_errorCount = 0;

    private static final Logger
        log = Logger.getLogger(BizRouter.class);

    /**
     * Returns number of requests received so far. This number is reset
     * when the server is reset.
     *
     * @return the number of valid requests received by the BizRouter.
     */
    public static int getRequestsReceived() {
        return m_requestsReceived;
    }

    /**
     * Returns number of requests processed so far. This number is reset
     * when the server is reset.
     *
     * @return the number of requests processed by the BizRouter
     */
    public static int getRequestsProcessed() {
        return m_requestsProcessed;
    }

    /**
     * Returns error count of the BizRouter. That is, the number of errors
     * encountered in processing requests by the BizRouter.
     *
     * @return error count of the BizRouter.
     */
    public static int getErrorCount() {
        return m_errorCount;
    }

    /**
     * Executes the request and controls the flow of information
     * between bizlet and JSP.
     */
    public void execute() {
        String messageType = null, responseInterfaceType = null,
            operationMapping = null;
        ParameterAccessor parameterAccessor = null;
        BizletResponse rsp = null;

        // Here we record how many requests we've received.
        // If we can't determine the messageType, then we'll bail out
        // without incrementing the processed count. We record
        // number of requests received as a valid way of telling
        // if a server is alive.
        incrRequestsReceived();

        // The message type lookup fails here for unknown types; the received count is already
        // bumped, so received minus processed includes requests that threw out of this block.
        try {
            messageType = getMessageType();
            responseInterfaceType = response.getInterfaceType();

            parameterAccessor = getParameterAccessor();
            String interfaceName = getBizletInterface(messageType, responseInterfaceType);
            String operationName = getBizletOperation(messageType, responseInterfaceType);
            // With no bizlet mapped, the request's own parameters go straight to the response
            // generator.
            if (interfaceName != null) {
                if(log.isDebugEnabled())
                    log.debug("Invoking bizlet interface=" + interfaceName + "; operation=" + operationName);
                rsp = invokeBizlet(interfaceName, operationName, parameterAccessor);
                // The bizlet's output replaces the request parameters as the source for the
                // response page.
                parameterAccessor = rsp;
		    }

            invokeResponseGenerator(responseInterfaceType, messageType, parameterAccessor);
        }
        catch (CannotCreateBizletException ccbe) {
            incrErrorCount();
            generateErrorResponse(ccbe, messageType, responseInterfaceType);
        }
        catch (SelnoliaException ex ) {
            incrErrorCount();
            generateErrorResponse(ex, messageType, responseInterfaceType);
        }
        // Reached only when no exception escapes, including after a validation error turned into a
        // success response.
        incrRequestsProcessed();
    }

    /**
     * Increments the count of the number of requests received so far.
     */
    public void incrRequestsReceived() {
        m_requestsReceived++;
    }

    /**
     * Increments the count of the number of requests successfully
     * processed so far.
     */
    public void incrRequestsProcessed() {
        m_requestsProcessed++;
    }

    /**
     * Increments error count of the BizRouter.
     */
    public void incrErrorCount() {
        m_errorCount++;
    }

    /**
     * Gets the message type of the request.
     *
     * @return the message type of the request.
     * @exception ICCException
     */
    protected String getMessageType() throws ICCException {
        return getRequest().getMessageType();
    }

    /**
     * Identifies the interface of the incoming request.
     * Currently, it's always "JSP" based.
     *
     * @return the identifier of the request interface type,
     */
    protected String getRequestInterfaceType() {
        return "JSP";
    }

    /**
     * Gets the name of the bizlet that is used to process the request,
     * defined by the given MessageType.
     *
     * @param messageType the ID of the message type that describes
     *                    the input request parameters.
     * @param interfaceType the type of the interface (e.g., JSP, XML)
     *                      that the Bizlet needs to understand.
     * @return the name of the bizlet that is used to handle the request.
     */
    protected String getBizletMapping(String messageType,
                                      String interfaceType)
        throws ICCException
    {
        // A message type without a BIZLET_MAPPING property gives a null mapping and a
        // NullPointerException on the next line.
        MessageType mt = MessageTypeObjectFactory.
            getMessageTypeObjectFactory().
            getMessageType(messageType);
        BizletMapping mapping = (BizletMapping)mt.lookUpProperty(MTPropertyType.BIZLET_MAPPING);
        return mapping.getBizletName();
    }

    /**
     * Gets the name of the bizlet that is used to process the request,
     * defined by the given interfaceType.
     *
     * @param messageType the ID of the message type that describes
     *                    the input request parameters.
     * @param interfaceType the type of the interface (e.g., JSP, XML)
     *                      that the Bizlet needs to understand.
     * @return the name of the bizlet that is used to handle the request.
     */
    protected String getBizletInterface(String messageType,
                                        String interfaceType)
        throws ICCException
    {
        MessageType mt = MessageTypeObjectFactory.
            getMessageTypeObjectFactory().
            getMessageType(messageType);
        BizletMapping mapping = (BizletMapping)mt.lookUpProperty(MTPropertyType.BIZLET_MAPPING);
        if (mapping == null) {
            return null;
        }
        return mapping.getBizletName();
    }

    /**
     * Gets the name of the bizlet operation that is used to process the request,
     * defined by the given interfaceType.
     *
     * @param messageType the ID of the message type that describes
     *                    the input request parameters.
     * @param interfaceType the type of the interface (e.g., JSP, XML)
     *                      that the Bizlet needs to understand.
     * @return the name of the bizlet operation that is used to handle the request
     */
    protected String getBizletOperation(String messageType,
                                 String interfaceType)
        throws ICCException
    {
        MessageType mt = MessageTypeObjectFactory.
            getMessageTypeObjectFactory().
            getMessageType(messageType);
        BizletMapping mapping = (BizletMapping)mt.lookUpProperty(MTPropertyType.BIZLET_MAPPING);
        if (mapping == null) {
            return null;
        }
        return mapping.getOperationName();
    }

    /**
     * Gets the name of the physical JSP that is used to generate the response.
     *
     * @param messageType the message type ID the JSP is mapped to
     * @param eventTag the name of the event tag; currently unused.
     * @return the JSP identifer (location or name).
     */
    protected String getJSPMapping(String messageType,
                                   String eventTag)
        throws ICCException
    {
        JSPObjectID id = new JSPObjectID(messageType);
        return getInternationalizedMapping(id);
    }

    /**
     * Gets the name of the XSL that is used to generate the response.
     *
     * @param messageType the message type ID
     * @param eventTag the name of the event tag; currently unused.
     * @return always null, so the default XML response is generated.
     */
    protected String getXMLMapping(String messageType,
                                   String eventTag)
        throws ICCException
    {
        // XML representation of message type does not have any mechanism
        // currently to find an XML mapping
        return null;
    }

    /**
     * Mapping keyed on message type and interface type, resolved through the locale-aware lookup.
     */
    protected String getMapping(String messageType,
                                String interfaceType)
        throws ICCException
    {
        BizletID id = new BizletID(messageType, interfaceType);
        return getInternationalizedMapping(id);
    }

    /**
     * Gets an operation name that is mapped to the event tag name.
     * Both messageType and interfaceType are necessary to uniquely identify
     * the event tag, so that the associated Bizlet operation can be
     * executed first before the response is generated.
     *
     * @param messageType the message type ID that contains the event tag
     * @param interfaceType the type of the response interface (e.g. JSP, XML)
     * @param eventTag the name of the event
     */
    protected String getMapping(String messageType,
                                String interfaceType,
                                String eventTag)
        throws ICCException
    {
        BizletID id = new BizletID(messageType, interfaceType, eventTag);
        return getInternationalizedMapping(id);
    }

    /**
     * Gets an accessor object to access request parameters.
     *
     * @return a parameter accessor object.
     */
    protected ParameterAccessor getParameterAccessor() {
        return request.getParameterAccessor();
    }

    /**
     * Invokes the given operation of the given Bizlet; the return response
     * of the Bizlet is wrapped in the BizletResponse object. On a validation
     * error the input values are stored in the request attribute
     * "validationError" and returned in a SUCCESS response.
     *
     * @param bizletInterface the name of the Bizlet
     * @param operationName the name of the Bizlet operation to invoke
     * @param parameterAccessor the accessor object to parameters. The
     *                          Bizlet may use this object instead of its own.
     *
     * @return the BizletResponse wrapper of the Bizlet's return response.
     */
    protected BizletResponse invokeBizlet(String bizletInterface,
                                          String operationName,
                                          ParameterAccessor parameterAccessor)
        throws CannotCreateBizletException, BizletException, SelnoliaException
    {
        Invoker invoker = BizletFactory.getBizletInvoker(getSession(), bizletInterface);
        BizletResponse rsp = null;

        try {
            rsp = invoker.invoke(operationName, parameterAccessor);
        }
        catch (BizletValidationException bve) {
            if (log.isDebugEnabled()) {
                log.debug("Caught BizletValidationException ...");
            }
            InputValues iv = bve.getInputValues();
            getRequest().setAttribute("validationError", iv);

            HashtableBizletResponse hrsp = new HashtableBizletResponse(ResultCode.SUCCESS);
            Enumeration eiv = iv.getInputNames();
            while (eiv.hasMoreElements()) {
                String inputName = (String) eiv.nextElement();
                // A missing value (a null violation) has no entry in the response.
                Object value = iv.getInputValue(inputName).getParameterValue();
                if (value != null) {
                    hrsp.add(inputName, value);
                }
            }
            rsp = hrsp;
        }

        return rsp;
    }

    /**
     * Generates the response for the given interface type.
     *
     * @param interfaceType the type of the interface the response must follow
     * @param messageType the message type ID
     * @param parameterAccessor the accessor to the parameters of the response
     */
	protected void invokeResponseGenerator(String interfaceType,
                                           String messageType,
                                           ParameterAccessor parameterAccessor)
        throws CannotCreateInvokerException, SelnoliaException
    {
        if (isJSPInterface(interfaceType)) {
            String interfaceName = getJSPMapping(messageType, null);
            // Written straight to stderr on every JSP request, not through the logger.
            System.err.println("****** Invoking JSP interface=" + interfaceName);
            // The operation name "forward" is what the JSP invoker is asked to run.
            invokeJSP(interfaceName, "forward",
                      parameterAccessor);
        }
        else if (isXMLInterface(interfaceType)) {
            // Always null at present, so the default XML response is generated.
            String interfaceName = getXMLMapping(messageType, null);
            if(log.isDebugEnabled())
                log.debug("Invoking XML interface=" + interfaceName);
            invokeXMLResponseGenerator(interfaceName,
                                       parameterAccessor);
        }
    }

    /**
     * Access the response generator for the operation mapped to the
     * response tag name.
     *
     * @param JSPID name of the response JSP
     * @param operationName the response operation name to invoke.
     * @param parameterAccessor
     * @return the response generated by the response generator.
     */
	protected BizletResponse invokeJSP(String JSPID,
                                       String operationName,
				     	               ParameterAccessor parameterAccessor)
        throws CannotCreateInvokerException, SelnoliaException
    {
		Invoker invoker = JSPInvokerFactory.getInvoker(JSPID,
                                                       request,
                                                       response,
                                                       session,
                                                       application);
		BizletResponse rsp
            = invoker.invoke(operationName, parameterAccessor);
        return rsp;
    }

    protected void invokeXMLResponseGenerator(String dtdName,
                                              ParameterAccessor parameterAccessor)
        throws BizletException, SelnoliaException
    {
        try {
            // The response must be an XMLResponse whenever the interface type is XML, otherwise
            // this cast fails.
            XMLResponse xresponse = (XMLResponse)response;
            if (dtdName == null) {
                xresponse.generateResponse(parameterAccessor);
            }
            else {
                xresponse.generateResponse(parameterAccessor, dtdName);
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            throw new BizletException("Error generating response", ioe);
        }
    }

    /**
     * Splits "pkg.Class.operation" at the last dot; for "a.b.Save" the interface is "a.b". Input
     * with no dot is rejected.
     */
    protected String extractInterfaceName(String interfaceMap)
        throws BlInvalidInterfaceException
    {
        int ix = interfaceMap.lastIndexOf('.');
        if (ix < 0) {
            throw new BlInvalidInterfaceException("No operation separator: " +
                                                  interfaceMap);
        }

        return interfaceMap.substring(0, ix);
    }

    /**
     * For "a.b.Save" this returns "Save"; a trailing dot gives an empty name.
     */
    protected String extractOperationName(String interfaceMap)
        throws BlInvalidInterfaceException
    {
        int ix = interfaceMap.lastIndexOf('.');
        if (ix < 0) {
            throw new BlInvalidInterfaceException("No operation separator: " +
                                                  interfaceMap);
        }

        return interfaceMap.substring(ix+1);
    }

    /**
     * Interface type is matched case-insensitively; anything other than JSP or XML is reported as
     * a runtime exception wrapping the cause.
     */
    protected void generateErrorResponse(SelnoliaException ex, String messageType, String interfaceType) {
    	if (isJSPInterface(interfaceType)) {
    		generateJSPErrorResponse(ex, messageType);
    	} else if (isXMLInterface(interfaceType)) {
    		generateXMLErrorResponse(ex, messageType);
    	} else {
    		throw new SelnoliaRuntimeException("Unknown interface type for generating error response", ex);
    	}
    }

    protected void generateJSPErrorResponse(SelnoliaException ex, String messageType) {
        throw new SelnoliaRuntimeException("This is the Error Response, for now.", ex);
	}

    protected void generateXMLErrorResponse(SelnoliaException ex, String messageType) {
        throw new SelnoliaRuntimeException("Error processing the request", ex);
	}


	private boolean isJSPInterface(String interfaceType) {
		if ("JSP".equalsIgnoreCase(interfaceType)) {
			return true;
		}
		return false;
	}


	private boolean isXMLInterface(String interfaceType) {
		if ("XML".equalsIgnoreCase(interfaceType)) {
			return true;
		}
		return false;
	}

    //
    // utility functions
    //
	private String getInternationalizedMapping(AbstractObjectID id) throws ICCException
	{
        // The locale-based variant is used only inside a current session; otherwise the raw
        // mapping is returned unchanged.
        String rawMapping = MessageTypeObjectFactory.getMessageTypeObjectFactory().getRawMapping(id);
        String resource = rawMapping;
        SelnoliaSession session = SelnoliaSession.getCurrentSession();
        if ( session != null)
        {
            resource = SelnoliaI18N.getLocaleBasedResource(rawMapping);
        }

        return resource;

	}

}
