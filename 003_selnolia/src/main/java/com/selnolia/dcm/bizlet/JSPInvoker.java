package com.selnolia.dcm.bizlet;

import com.selnolia.dcm.core.SelnoliaContext;
import com.selnolia.dcm.core.SelnoliaDispatcher;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaResponse;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;
import java.io.Serializable;

/**
 *  Base class for Invokers that pass control to a JSP, either by forwarding
 * to it or by including it.
 * 
 * Concrete subclasses are located by JSPInvokerFactory: the class name is
 * "com.selnolia.jsp" followed by the JSP path without its extension, with
 * '/' replaced by '.', followed by "Invoker".
 * 
 * Example :
 * 		JSP id       = /first/second/Hello.jsp
 *		=> Invoker   = com.selnolia.jsp.first.second.HelloInvoker
 * 
*/


public abstract class JSPInvoker implements Invoker,Serializable {

    // *******************************************************************
    // ************************* Constants *******************************
    // *******************************************************************
	
    
    /**
     * The Operation name to perform a forward to a JSP,
     */
    public static final String FORWARD_OPERATION = "forward";

    
     /**
     * The Operation name to perform an include of a JSP,
     */
    public static final String INCLUDE_OPERATION = "include";
                 

    // *******************************************************************
    // ************************* Members *********************************
    // *******************************************************************
	
    /** 
     *    invoke "id" this corisponds to the pathway of the JSP to invoke
     */	
    protected String JSPID;

    /** Request is passed in through the init method, and should not be
     *   accessed externally.
     */
    protected transient SelnoliaRequest request;

    /** Response is passed in through the init method, and should not be
     *    accessed externally.
     */
    protected transient SelnoliaResponse response;

    /** Session is passed in through the init method, and should not be
     *    accessed externally.
     */
    protected transient SelnoliaSession session;

    /** Context is passed in through the init method, and should not be
     *    accessed externally.
     */
    protected transient SelnoliaContext context;
    
    //************ JSP init Methods *******************/

    /**
     *   The JSPID tells us what JSP file to utilize.
     */
    protected JSPInvoker(String JSPID) {
        // JSPID is also the resource path used by forward and include through getJSPName.
        this.JSPID = JSPID;
    }


    // *******************************************************************
    // ************************* Initialization **************************
    // *******************************************************************


    public void init(SelnoliaRequest request,
                     SelnoliaResponse response,
                     SelnoliaSession session,
                     SelnoliaContext context) throws BizletException {
        // The request, response, session and context must be set before initializeVariables runs,
        // since subclasses read them there; init must also run before invoke.
        this.request = request;
        this.response = response;
        this.session = session;
        this.context = context;
        initializeVariables();
    }


    // *******************************************************************
    // ********************** Bizlet Interface ***************************
    // *******************************************************************

    /** The invoke method will invoke a defined JSP generically, by calling
     * pickupSignature defined by the custom JSPInvoker, and then by 
     * forwarding to or including the named JSP.
     */
    public BizletResponse invoke(String operationName, ParameterAccessor accessor)  throws BizletException {

        // The signature is read before dispatching, so parameter errors surface before any output
        // is written.
        BizletResponse result = pickupSignature(accessor);

        // expose this invoker to the JSP as a request attribute
        request.setAttribute("jsp.invoker",this);

        // Fire off the particular operation
        if (operationName.equals(FORWARD_OPERATION)) {
            forward();
        }
        else if (operationName.equals(INCLUDE_OPERATION)) {
            include();
        }
        else {
            // Anything other than "forward" or "include" is rejected, and the attribute has
            // already been set by then.
            throw new InvalidOperationException("Operation ["+operationName+"] not valid");
        }

        return result;

    }

    protected abstract BizletResponse pickupSignature(ParameterAccessor accessor) throws BizletException;

    protected abstract void initializeVariables() throws BizletException;

    /**
     * After a forward the target JSP produces the response, so callers should not write further
     * output.
     */
    protected void forward() throws BizletException {

        // Pull out the name of the jsp that we want to stream to the client.
        String resource = getJSPName();


        // Construct a request Dispatcher and send the request off as a stream to the client.
        SelnoliaDispatcher rd = request.getSelnoliaDispatcher(resource);
        try {
            rd.forward(request, response);
        }
        catch (IOException ex) {
            throw new BizletException("Error forarding to JSP "+resource, ex);
        }
        catch (ControllerException ex) {
            throw new BizletException("Error forarding to JSP "+resource, ex);
        }
    }


    /**
     * Include inserts the JSP output into the current response and then returns control here.
     */
    protected void include() throws BizletException {
        // Pull out the name of the jsp that we want to stream to the client.
        String resource = getJSPName();


        // Construct a request Dispatcher and send the request off as a stream to the client.
        SelnoliaDispatcher rd = request.getSelnoliaDispatcher(resource);
        try {
            rd.include(request, response);
        }
        catch (IOException ex) {
            throw new BizletException("Error including JSP "+resource, ex);
        }
        catch (ControllerException ex) {
            throw new BizletException("Error including JSP "+resource, ex);
        }
    }


    /**
     * Subclasses may override this to choose a different JSP than JSPID.
     */
    protected String getJSPName() {
        return JSPID;
    }


}
