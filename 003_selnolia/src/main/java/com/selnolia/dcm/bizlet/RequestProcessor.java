/*
 * Runs one request through an optional business-logic step and then a JSP step. init must be
 * called first, because every step reads the request, response, session and context it stores.
 * process wraps the request parameters in a type-converting accessor. When the subclass reports a
 * bizlet mapping, process invokes that bizlet and passes its response to the JSP step in place of
 * the request parameters. Interface types other than JSP, and caught Selnolia failures, go to
 * generateErrorResponse, which throws a runtime exception wrapping the cause.
 */
package com.selnolia.dcm.bizlet;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.messageType.AbstractObjectID;
import com.selnolia.api.messageType.JSPObjectID;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.dcm.core.BizletID;
import com.selnolia.dcm.core.SelnoliaContext;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaResponse;
import com.selnolia.dcm.core.SelnoliaSession;

import java.util.Enumeration;

import org.apache.log4j.Logger;

abstract public class RequestProcessor {

    /**
     * Used only by invokeBizlet to log validation failures.
     */
    static private final Logger log = Logger.getLogger (RequestProcessor.class);

    /**
     * process compares getRequestInterfaceType with JSP_INTERFACE; any other value, XML_INTERFACE
     * included, takes the error branch.
     */
    static public final String JSP_INTERFACE = "JSP";
    static public final String XML_INTERFACE = "XML";

    /**
     * Null until init sets them; subclasses read them directly.
     */
    protected SelnoliaRequest request = null;
    protected SelnoliaResponse response = null;
    protected SelnoliaSession session = null;
    protected SelnoliaContext context = null;



    public RequestProcessor () {
    }

    public void init (SelnoliaRequest request, SelnoliaResponse response,
		      SelnoliaSession session, SelnoliaContext context) {
	this.request = request;
	this.response = response;
	this.session = session;
	this.context = context;
    }

    /**
     * Subclass hooks: the three bizlet getters are called only when isThereBizletMapping returns
     * true, and getBizletAccessor receives the request-parameter accessor.
     */
    abstract protected boolean isThereBizletMapping();
    abstract protected String getBizletInterface();
    abstract protected String getBizletOperation();
    abstract protected ParameterAccessor getBizletAccessor(ParameterAccessor bizletResponse);

    /**
     * getJSPAccessor receives the bizlet response when a bizlet ran, otherwise the
     * request-parameter accessor.
     */
    abstract protected String getJSPInterface();
    abstract protected String getJSPOperation();
    abstract protected ParameterAccessor getJSPAccessor(ParameterAccessor bizletResponse);



    /*
     * Main method.
     */

    public void process () {
	String messageType = null;
	String requestInterfaceType = null;
	String operationMapping = null;
	ParameterAccessor parameterAccessor = null;
	BizletResponse rsp =  null;
	ResultCode rc = null;

	try {
	    messageType = getMessageType ();

	    String interfaceName = null;
	    String operationName = null;

	    parameterAccessor = getParameterAccessor ();

	    if (isThereBizletMapping ()) {
		rsp = invokeBizlet (getBizletInterface(),
                                    getBizletOperation(),
				    getBizletAccessor(parameterAccessor));
		// Every BizletResponse reaching here must also implement ParameterAccessor, or this cast
		// throws ClassCastException.
		parameterAccessor = (ParameterAccessor)rsp;
		rc = rsp.getResultCode ();
	    }


	    // rc stays null when no bizlet ran; it is only printed, not used to choose the JSP.
	    if (getRequestInterfaceType().equals (RequestProcessor.JSP_INTERFACE)) {
		System.err.println ("****** Invoking JSP interface=" +getJSPInterface()+" for result code " + rc);
                invokeJSP (getJSPInterface(), getJSPOperation(), getJSPAccessor(parameterAccessor));
	    }
	    else {
		System.err.println ("****** Unsupported interface tye " + getRequestInterfaceType());
		generateErrorResponse (new BizletException ("Unsupported interface tye"), messageType, getRequestInterfaceType());
	    }
	}
	catch (CannotCreateBizletException ccbe) {
	    generateErrorResponse (ccbe, messageType, requestInterfaceType);
	}
	catch (SelnoliaException ex) {
	    generateErrorResponse (ex, messageType, requestInterfaceType);
	}
    }


    protected String getMessageType () throws ICCException {
	return request.getMessageType ();
    }

    /**
     * Returning JSP means process takes the JSP branch unless a subclass overrides this.
     */
    protected String getRequestInterfaceType () {
	return JSP_INTERFACE;
    }

    protected String getBizletMapping (String messageType, String interfaceType)
	                                                 throws ICCException {
        // The key uses both message type and interface type; a failed lookup prints its trace and
        // returns null.
        BizletID id = new BizletID (messageType, interfaceType);
        String mapping = null;

        try {
         mapping = getInternationalizedMapping ((AbstractObjectID) id);
        }
        catch (ICCException ie) {
          ie.printStackTrace();
        }
        return mapping;
    }


    protected String getJSPMapping (String messageType, String eventTag)
	                            throws ICCException {
        // Unlike getBizletMapping, the key uses only the message type and lookup errors propagate.
        JSPObjectID id = new JSPObjectID (messageType);
        String mapping = getInternationalizedMapping ((AbstractObjectID) id);
        return mapping;
    }



    protected ParameterAccessor getParameterAccessor () {
	ParameterAccessor httpAccessor = new HttpRequestAccessor (request);
	return new SimpleDataTypeAccessor (httpAccessor);
    }

    protected BizletResponse invokeBizlet (String bizletInterface, String operationName,
				      ParameterAccessor parameterAccessor)
	                                  throws CannotCreateBizletException, SelnoliaException {
        Invoker invoker = BizletFactory.getBizletInvoker (session, bizletInterface);
        BizletResponse rsp = null;
        try {
	  rsp = invoker.invoke (operationName, parameterAccessor);
          return rsp;
        }
        catch (BizletValidationException bve) {
          log.error ("Caught BizletValidationException ...");
          InputValues iv = bve.getInputValues ();

          request.setAttribute ("validationError", iv);
          HashtableBizletResponse hrsp = new HashtableBizletResponse (ResultCode.SUCCESS);
          Enumeration eiv = iv.getInputNames ();
          while (eiv.hasMoreElements())  {
            String inputName = (String)eiv.nextElement();
            hrsp.add (inputName, iv.getInputValue(inputName).getParameterValue());
          }
          return hrsp;
        }
   }

    protected BizletResponse invokeJSP (String JSPID, String operationName,
					ParameterAccessor parameterAccessor)
	                                throws CannotCreateInvokerException, SelnoliaException {
        Invoker invoker = JSPInvokerFactory.getInvoker (JSPID, request, response,
						   session, context);
	return invoker.invoke (operationName, parameterAccessor);
    }




    protected String extractInterfaceName (String interfaceMap) throws BlInvalidInterfaceException{
	// Splits at the last dot: "a.b.Orders.create" yields "a.b.Orders"; a map with no dot throws.
	int ix = interfaceMap.lastIndexOf ('.');
	if (ix<0) {
	    throw new BlInvalidInterfaceException ("No operation separator: " +interfaceMap);
	}
	return interfaceMap.substring (0, ix);
    }

    /**
     * Same split as extractInterfaceName; "Orders.create" yields "create", and "Orders." yields
     * the empty string.
     */
    protected String extractOperationName (String interfaceMap) throws BlInvalidInterfaceException{
	int ix = interfaceMap.lastIndexOf ('.');
	if (ix<0) {
	    throw new BlInvalidInterfaceException ("No operation separator: " +interfaceMap);
	}
	return interfaceMap.substring (ix+1);
    }

    protected void generateErrorResponse (SelnoliaException ex, String messageType,
					  String interfaceType) {
	// Always throws, so each call in process ends the request with a SelnoliaRuntimeException
	// whose cause is ex.
	throw new com.selnolia.api.exception.SelnoliaRuntimeException ("This is the Error Response, for now.", ex);
    }

    private String getInternationalizedMapping(AbstractObjectID id) throws ICCException {
        String rawMapping = MessageTypeObjectFactory.getMessageTypeObjectFactory().getRawMapping (id);
        String resource = rawMapping;
        // Shadows the session field set by init with the one from getCurrentSession.
        SelnoliaSession session = SelnoliaSession.getCurrentSession ();

        // If session is available return the internationalized resource otherwise return the raw mapping
        if (session != null) {
          resource = SelnoliaI18N.getLocaleBasedResource (rawMapping);
        }
        return resource;
    }

}
