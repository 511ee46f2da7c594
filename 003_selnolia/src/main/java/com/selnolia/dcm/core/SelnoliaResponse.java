package com.selnolia.dcm.core;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.messageType.MessageGroup;
import com.selnolia.api.messageType.MessageType;
import com.selnolia.api.messageType.MessageTypeObjectFactory;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

/**
* SelnoliaResponse
* A subclass of HttpServletResponseWrapper
*
* Adds local redirect and forward methods that dispatch through the
* application's session/request/response wrappers, plus error page handling.
*
*/


public class SelnoliaResponse extends HttpServletResponseWrapper {

	private static final  Logger log = Logger.getLogger(SelnoliaResponse.class);

    protected HttpServletResponse httpServletResponse;

    protected String                m_contentType = null;
    protected boolean			    sendErrorCalled = false;

    /**
     * An inheritable thread-local, so threads spawned while a response is registered start with
     * that same response.
     */
    private static final ThreadLocal m_responseThreadLocal = new InheritableThreadLocal();

    DispatchServlet dispatchServlet;

    public SelnoliaResponse(HttpServletResponse httpServletResponse){
        super(httpServletResponse);
        this.httpServletResponse = httpServletResponse;
    }

    /**
    * Redirects locally to the given message type without parameters.
    *
    * @param request
    * @param messageType
    * @throws ControllerException
    * @throws ICCException
    * @throws IOException
    */

    public void localRedirect(SelnoliaRequest request, String messageType)
        throws ControllerException, ICCException, IOException {

        localRedirect(request, messageType, (Hashtable) null);
    }

    /**
    * Redirects locally to the given message type.
    * Putting the parameters in the Request. So that it could be retrieved in the
    * called message via getRequestValue
    *
    * @param request
    * @param messageType
    * @param parameters
    * @throws ControllerException
    * @throws ICCException
    * @throws IOException
    */

    public void localRedirect(SelnoliaRequest request, String messageType,
        Hashtable parameters) throws ControllerException, ICCException, IOException {

        // The request is switched to the target message type, with its parameters, before
        // dispatch. backFromRedirect in doForward restores it afterwards.
        request.redirect(messageType, parameters);

        this.doForward(request, messageType, false);
    }


    public void localRedirect(SelnoliaRequest request, String messageType,
		Parameters parameters) throws ControllerException, ICCException, IOException {

		request.redirect(messageType, parameters);

		doForward(request, messageType, false);

	}

    public void forwardLocally(SelnoliaRequest request, String messageType) throws ControllerException, ICCException, IOException {

        request.forward(messageType);

        doForward(request, messageType, true);
    }

    /**
     * dispatchServlet must have been set through setDispatchServlet before any local redirect or
     * forward. isForward is accepted but not read here.
     */
    protected void doForward(SelnoliaRequest request, String messageType, boolean isForward) throws ControllerException, ICCException, IOException {

        logStart(messageType);

        try {
            dispatchServlet.execute(request.getSelnoliaSession(), request, this);
        } catch (TotalFailureException e1) {
            throw new ControllerException(e1);
        }


         logEnd(messageType);

         // This runs only when execute returns normally. If it throws, the request keeps the
         // redirected message type.
         request.backFromRedirect();
    }

    private void logStart(String messageTypeName) throws ICCException {

        StringBuffer buf = new StringBuffer("BEGIN LocalRedirect.");
        buf.append(" MT=");
        buf.append(messageTypeName);
        log.info(buf.toString());
    }

    private void logEnd(String messageTypeName) {

        StringBuffer buf = new StringBuffer("END LocalRedirect.");
        buf.append(" MT=");
        buf.append(messageTypeName);
        log.info(buf.toString());
    }


    /**
     * Redirects the user's browser. A URL starting with an upper-case
     * "HTTP:" or "HTTPS:" scheme gets the scheme rewritten to lower case.
     *
     * @param location
     * @throws IOException
     */
    public void sendRedirect(String location) throws IOException {
        if (location.startsWith("HTTP")) {
            if (location.startsWith("HTTP:")) {
                location = "http:" + location.substring(5);
            }
            else if (location.startsWith("HTTPS:")) {
                location = "https:" + location.substring(6);
            }
        }

        super.sendRedirect(location);
    }

     public void sendError(SelnoliaRequest request,Throwable exception) throws TotalFailureException, IOException
    {
        // A response may render at most one error page. A second call, including one made while
        // the first error page itself fails, ends in TotalFailureException instead of looping.
        if (sendErrorCalled) {
			throw new TotalFailureException("Error in trying to send an error page again!!!! ");

        }
        // The flag is set before any dispatch, so a failure inside the error page's own handling
        // is caught by the check above. sendRedirectError shares the same flag.
        sendErrorCalled = true;

        // Once headers are sent, neither a forward nor a redirect can replace the page, so the
        // only outcome left is a total failure.
        if (!isCommitted()) {

            try {

				String messageType = request.getMessageType();

                if (isTopWindowMessage(messageType))
                {
					sendErrorInWindow(request, exception, messageType);
					return;
				}
				else
				{
					sendErrorInFrame(request,exception,messageType);
					return;
				}
            }
            catch (IOException ioex)
            {	throw ioex;
            }
            catch (TotalFailureException tfex)
            {	throw tfex;
            }
            catch (Exception iccex) {
                throw new TotalFailureException(iccex.getMessage());
            }
        }
        else
        {
            throw new TotalFailureException("Error: Response has been committed can't send error page!!! ");
        }
    }


    /**
     * Renders the error page directly in the top window by dispatching "ErrorDisplay" in-process.
     * The exception is cached in the session and only its id ("exid") travels as a parameter.
     */
    public void sendErrorInWindow(SelnoliaRequest request,Throwable exception, String messageType) throws TotalFailureException,IOException
    {

    	try
    	{

	    	SelnoliaSession cs = request.getSelnoliaSession();

	      	String id = cs.cache(exception);

            // We'll create a Hashtable that contains the forward attributes.
            Hashtable attributes = new Hashtable(6);

			//Now put the exid as a forward attribute

			attributes.put("exid", id);

			// When the failing message type is itself ErrorDisplay, showing it again would
			// recurse, so this gives up at once.
			if ( messageType != null) {

                if ( messageType.equals("ErrorDisplay") ) {
                    throw new TotalFailureException();
                }

				attributes.put("msg",messageType);
			}

			String entryPoint = cs.getEntryPoint();

			// The entry point falls back to the request's application name. "enterpriseMgr" is
			// used as "app" only when both are null, and "entryPoint" is then left out.
			if ( entryPoint== null ) {
					entryPoint= request.getAppName();
			}

			if ( entryPoint !=null ) {
				attributes.put("entryPoint", entryPoint);
				attributes.put("app", entryPoint);

			} else {
				attributes.put("app", "enterpriseMgr");
			}

            // We'll assume that pressing the back button simply goes
            // back to the last page.
            attributes.put("back", "1");


			if (log.isDebugEnabled()) {
		    	log.debug("Calling Error Display JSP page");
			}

			// Display the error page in the top window.
			localRedirect(request,"ErrorDisplay",attributes);

    	}

    	catch(ICCException iccex)
    	{ throw new TotalFailureException(iccex.getMessage()); }
    	catch(ControllerException ce)
    	{ throw new TotalFailureException(ce.getMessage()); }

    	return;
    }


	/**
	 * Frame variant: dispatches "PageLoader" rather than "ErrorDisplay". The real target is passed
	 * as "cmd", and the attributes are also stored in the session under "forwardAttributes" for
	 * the loader to read. "back" is "2" here against "1" in the window variant.
	 */
	public void sendErrorInFrame(SelnoliaRequest request,Throwable exception, String messageType) throws TotalFailureException,IOException
    {
        try {

            Hashtable attributes = new Hashtable(4);

			SelnoliaSession cs = request.getSelnoliaSession();
	    	String id = cs.cache(exception);

	    	//Now put the exid as a forward attribute
	    	attributes.put("exid", id);

			if ( messageType!= null) {
                if ( messageType.equals("ErrorDisplay") ) {
                    throw new TotalFailureException();
                }
				attributes.put("msg",messageType);
			}

			String entryPoint = cs.getEntryPoint();

			if ( entryPoint== null ) {
					entryPoint= request.getAppName();
			}

			if ( entryPoint !=null ) {
				attributes.put("entryPoint", entryPoint);
				attributes.put("app", entryPoint);

			} else {
				attributes.put("app", "enterpriseMgr");
			}

            // We'll assume that pressing the back button simply goes
            // back to the last page.
            attributes.put("back", "2");
	    	// The session attribute and the request parameters share this one Hashtable, so they
	    	// hold identical entries.
	    	attributes.put("cmd", "ErrorDisplay");
			cs.setAttribute("forwardAttributes", attributes);

			if (log.isDebugEnabled()) {
		    	log.debug("Calling PageLoader JSP to display the error page");
			}
			localRedirect(request,"PageLoader",attributes);

        } catch(ICCException iccex){
    		throw new TotalFailureException(iccex.getMessage());
    	}
    	catch(ControllerException ce)
    	{ throw new TotalFailureException(ce.getMessage()); }
    }

	/**
	 * Same routing as sendError, but it answers with a browser redirect instead of an in-process
	 * forward. Unlike sendError, it does not check isCommitted first.
	 */
	public void sendRedirectError(SelnoliaRequest request,Throwable exception) throws TotalFailureException,IOException
    {

		if(sendErrorCalled)
		{
			throw new TotalFailureException("trying to send an error page again!!!! ");
	    }

        sendErrorCalled = true;

        try {

			String messageType = request.getMessageType();

			// The message type is passed to isTopWindowMessage unchecked; a null value there is
			// treated as a frame message.
			if (isTopWindowMessage(messageType))
			{
				sendRedirectErrorInWindow(request, exception, messageType);
			}
			else
			{
				sendRedirectErrorInFrame(request,exception,messageType);
			}
			return;

        }
        catch (IOException ioex) { throw ioex; }
        catch (TotalFailureException tfex) {	throw tfex; }
        catch (ICCException iccex) {
			throw new TotalFailureException(iccex.getMessage());
		}
    }

    /**
     * Builds a query string instead of a Hashtable. With id "7", messageType "Foo" and entry point
     * "store", the suffix is "exid=7&msg=Foo&entryPoint=store&app=store".
     */
    public void sendRedirectErrorInWindow(SelnoliaRequest request,Throwable exception, String messageType)
    			throws TotalFailureException,IOException
    {
    	try
    	{

    		SelnoliaSession cs = request.getSelnoliaSession();
	    	String id = cs.cache(exception);

			//create a error display url
			StringBuffer attributes = new StringBuffer(100);
       		attributes.append("exid");
       		attributes.append("=");
       		attributes.append(id);

			if ( messageType != null) {
                if ( messageType.equals("ErrorDisplay") ) {
                    throw new TotalFailureException();
                }
	       		attributes.append("&msg=");
	       		attributes.append(messageType);
	       	}

			String entryPoint = cs.getEntryPoint();

			if ( entryPoint== null ) {
					entryPoint= request.getAppName();
			}

			if ( entryPoint !=null )
	       	{
				attributes.append("&entryPoint=");
				attributes.append(entryPoint);

				attributes.append("&app=");
				attributes.append(entryPoint);
			}
		 	else
			{
				// In this variant "back=1" is added only when there is no entry point, unlike the
				// forward variants, which always set "back".
				attributes.append("&app=enterpriseMgr");
				attributes.append("&back=1");
			}

			// A null entryPoint is passed through to constructLoginURL as is.
			String errorURL = request.constructLoginURL(entryPoint, entryPoint,
												"ErrorDisplay");
            errorURL = errorURL + "&"+ attributes.toString();


			String encodedURL = encodeRedirectURL(errorURL);

			if (log.isDebugEnabled()) {
	      		log.debug("Sending Error to :"+encodedURL);
		  	}


			// The URL goes through encodeRedirectURL twice: once when encodedURL is built and
			// again here.
			sendRedirect(encodeRedirectURL(encodedURL));

			return;


		}
		catch(ICCException iccex)
			{throw new TotalFailureException(iccex.getMessage());}
	}

	/**
	 * Redirect twin of sendErrorInFrame. Because the browser makes a new request, the attributes
	 * reach PageLoader only through the session's "forwardAttributes" and are not put in the URL.
	 */
	public void sendRedirectErrorInFrame(SelnoliaRequest request,Throwable exception, String messageType )
    	throws TotalFailureException,IOException
    {
        try {

            Hashtable attributes = new Hashtable(4);
    		SelnoliaSession cs = request.getSelnoliaSession();
	   	 	String id = cs.cache(exception);


	    	//Now put the exid as a forward attribute
	    	attributes.put("exid", id);

			if ( messageType!= null) {
                if ( messageType.equals("ErrorDisplay") ) {
                    throw new TotalFailureException();
                }
				attributes.put("msg",messageType);
			}

			String entryPoint = cs.getEntryPoint();

			if ( entryPoint== null ) {
					entryPoint= request.getAppName();
			}

			if ( entryPoint !=null ) {
				attributes.put("entryPoint", entryPoint);
				attributes.put("app", entryPoint);

			} else {
				attributes.put("app", "enterpriseMgr");
			}

            // We'll assume that pressing the back button simply goes
            // back to the last page.
            attributes.put("back", "2");
	    	attributes.put("cmd", "ErrorDisplay");
			cs.setAttribute("forwardAttributes", attributes);

			String errorURL = request.constructLoginURL(entryPoint, entryPoint, "PageLoader");

			String encodedURL = encodeRedirectURL(errorURL);

			if (log.isDebugEnabled()) {
	      		log.debug("Sending Error to :"+encodedURL);
		  	}

			sendRedirect(encodeRedirectURL(encodedURL));

			return;



        } catch(ICCException iccex){
    		throw new TotalFailureException(iccex.getMessage());
    	}
    }

    /**
     *  Sets content type, could be "text/html", etc
     * @param type the content type
     */
    public void setContentType(String type) {
    	// Cached because getContentType returns this copy, not the wrapped response's value.
    	m_contentType = type;
        super.setContentType(type);
    }

    /**
     *  Returns content type, could be "text/html", etc
     * @return the content type
     */
    public String getContentType() {
        return m_contentType;
    }

    /**
     * Returns type of interface of the response, always "JSP"
     * @return the interface type
     */
    public String getInterfaceType() {
        return "JSP";
    }

    /**
     *
     * @param messageType
     * @return true if the messageType is displayed in the top window
     */
    public static final boolean isTopWindowMessage(String messageType) throws ICCException {
        return isTopWindowMessage(messageType, null);
    }

     /**
     * Determines whether a message type is displayed in the top window
     * rather than inside a frame.
     *
     * @param messageType The messageType to check.
     * @param newMessageType A messageType that counts as a top window
     *    message when equal to messageType.
     * @return boolean to indicate if an application controller message type is
     *            on the top window level
     */

    public static final boolean isTopWindowMessage(String messageType, String newMessageType) throws ICCException {
        if (messageType == null) {
            return false;
        }
        // The optional second argument forces a match. Passing null for it never matches, since
        // messageType is non-null by this point.
        if (messageType.equals(newMessageType)) {
            return true;
        } else if ((messageType.indexOf("Home") >= 0)
        || (messageType.indexOf("Login") >= 0)
        || messageType.equals("ProdMgrFrame")) {
            // Contains the title "Home" or "Login"
            // or ProdMgrFrame, which is a special case.
            return true;
        } else if (isInPatternMessageGroup(messageType)) {
            if (messageType.indexOf("Nav") >= 0) {
                // Contains the title "Nav" - Not a top frame message.
                return false;
            } else if (messageType.indexOf("Data") >= 0) {
                // Contains the title "Data" - Not a top frame message.
                return false;
            } else if (messageType.indexOf("Action") >= 0) {
                // Contains the title "Action" - Not a top frame message.
                return false;
            } else if (messageType.indexOf("Header") >= 0) {
                // Contains the title "Header" - Not a top frame message.
                return false;
            }
            return true;
		}
        return false;
    }
    /**
     * An unknown message type, or one without a parent group, is never treated as a pattern
     * message.
     */
    private static final boolean isInPatternMessageGroup(String messageType)
    throws ICCException {
        MessageType mt = MessageTypeObjectFactory
            .getMessageTypeObjectFactory().getMessageType(messageType);

        if (mt == null) {
            return false;
        }

        MessageGroup mg = mt.getParent();

        if (mg == null) {
            return false;
        }

        return recursiveGroupCheck(mg);
    }

/**
 * Check to see if an ancestor of the message group is one of the pattern groups.
 */

 private static final boolean recursiveGroupCheck(MessageGroup messageGroup) {
    // The immediate group is not compared; matching starts at its parent and climbs until a listed
    // name, a null parent or a null name is reached.
    MessageGroup mg = messageGroup.getParent();
    if (mg == null) {
        return false;
    }
    String messageGroupName = mg.getName();
    if (messageGroupName == null) {
        return false;
    }
    if (    !messageGroupName.equals("Config2Group") &&
						!messageGroupName.equals("MarketplaceAlanyzerGroup") &&
						!messageGroupName.equals("PartnerMktDirectCommonGroup") &&
						!messageGroupName.equals("PartnerMktDirectListGroup") &&
						!messageGroupName.equals("PartnerMktIndirectGroup") &&
						!messageGroupName.equals("UserAdminGroup") &&
						!messageGroupName.equals("UserAdminCommonGroup") &&
						!messageGroupName.equals("PartnerUserAdminGroup") &&
						!messageGroupName.equals("ProductSelectionGroup") &&
						!messageGroupName.equals("PromotionsAdminGroup") &&
						!messageGroupName.equals("InventoryCollectionGroup")) {
        // Not one of the pattern groups, so check the next parent up.
        return recursiveGroupCheck(mg);
    }
    return true;
}

  /**
  *  Invokes SelnoliaAppEnv method to adjust a client-viewable URL
  * for Selnolia implementation details.
  */
	public String encodeURL(String url){
		return SelnoliaAppEnv.encodeURL(url);
	}

  /**
  * Invokes SelnoliaAppEnv method to adjust a client-viewable URL
  * for Selnolia implementation details.
  */
	public String encodeRedirectURL(String url)
	{
		return SelnoliaAppEnv.encodeRedirectURL(url);
	}

	public HttpServletResponse getHttpServletResponse()
	{
	    return (HttpServletResponse) getResponse();
	}

    void setDispatchServlet(DispatchServlet dispatchServlet) {
        this.dispatchServlet = dispatchServlet;
    }

    /**
     * Never wraps twice; an existing SelnoliaResponse is returned as the same instance.
     */
    public static SelnoliaResponse createWrapper(HttpServletResponse response) {
        if(response instanceof SelnoliaResponse) {
            return (SelnoliaResponse) response;
        } else {
            return new SelnoliaResponse(response);
        }
    }

    public static SelnoliaResponse createWrapper(ServletResponse response) {
        // Throws ClassCastException when the response is not an HttpServletResponse.
        return createWrapper((HttpServletResponse) response);
    }

    private static ThreadLocal getResponseThreadLocal() {
        return m_responseThreadLocal;
    }

    public static final SelnoliaResponse getCurrentResponse() {
        return (SelnoliaResponse) getResponseThreadLocal().get();
    }

    public static final void registerResponse(SelnoliaResponse response) {
        getResponseThreadLocal().set(response);
    }

    /**
     * Must be called once a request is finished, or the pooled thread keeps a stale response for
     * the next request.
     */
    public static final void resetResponse() {
        getResponseThreadLocal().set(null);
    }

}
