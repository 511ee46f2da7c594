package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.messageType.ApplicationObjectID;
import com.selnolia.api.messageType.BLCObjectID;
import com.selnolia.api.messageType.ControllerID;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.caf.blc.ApplicationObject;
import com.selnolia.dcm.caf.controller.Controller;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.AppExecutionEnv;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.dcm.core.HttpResponseOutputStream;
import com.selnolia.dcm.core.Listener;
import com.selnolia.dcm.core.NeedAuthenticationException;
import com.selnolia.dcm.core.RequestNotEntitledException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class MessagingController extends Controller
{
  private static final Logger log = Logger.getLogger(MessagingController.class);

  public static final String COMMERCE_CATEGORY = "CommerceCategory";
  public static final String PARTNER_KEY = "PartnerKey";
  /**
   * Stays 0 until something sets it. The failure handlers in execute only fill in a default while
   * it is still 0, so a status set earlier, for example through setLastProcessingStatus, takes
   * precedence.
   */
  protected long m_messageStatusCode = 0;
  protected XMLResponse xresponse;
  private static final boolean ENABLE_CONTROLLER_CHAINING = true;
  private static final boolean _DEBUG_ = true;

  protected void preExecuteCheck() throws ControllerException, ICCException
  {
    // Both objects must be the XML variants, because later code casts request to XMLRequest and
    // writes failures through xresponse.
    if (request instanceof XMLRequest && response instanceof XMLResponse)
    {
      xresponse = (XMLResponse) response;
      xresponse.setRequest((XMLRequest) request);
    }
    else
    {
      log.error("Invalid Request or Response object type!");
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      throw new ControllerException("Wrong request Type");
    }
  }

  public void execute() throws ControllerException, ICCException, IOException
  {
    try
    {
      if (ENABLE_CONTROLLER_CHAINING && chainRequest())
      {
        return;
      }
      else
      {
        handleRequest();
      }
    }
    catch (NeedAuthenticationException e)
    {
      // The authentication failure is sent without its stack trace, as a login failure unless a
      // status is already set.
      if (m_messageStatusCode == 0) {
        m_messageStatusCode = MessageStatusCodes.LOGIN_INVALID;
      }
      xresponse.sendProcessingFailureReply(m_messageStatusCode, e, false);
    }
    catch (RequestNotEntitledException e)
    {
      if (m_messageStatusCode == 0) {
        m_messageStatusCode = MessageStatusCodes.REQUEST_NOT_ENTITLED;
      }
      xresponse.sendProcessingFailureReply(m_messageStatusCode, e);
    }
    catch (ICCException e)
    {
      if (m_messageStatusCode ==0) {
        m_messageStatusCode = getMessageStatusCode(e);
      }
      xresponse.sendProcessingFailureReply(m_messageStatusCode, e);
    }
    catch (Throwable t)
    {
      if (m_messageStatusCode == 0) {
        m_messageStatusCode = MessageStatusCodes.SERVER_ERROR;
      }
      log.error(t, t);
      xresponse.sendProcessingFailureReply(m_messageStatusCode, t);
    }
  }

  protected void handleRequest() throws SelnoliaException, IOException
  {
    BizObjTable bizObjects = null;
    String messageType = null;
    ApplicationObject appObj = null;
    Listener listener = new Listener(request);
    BizObjTable replyBizObject = null;

    try
    {
      bizObjects = request.getRequestBizObjects();
      // If the messaging controller receives XML request, all
      // the passed business objects parsed 
      // by the Cracker are made available to the BLC using 
      // the ParameterAccessor.
      ParameterAccessor accessor = ((XMLRequest) request).getParameterAccessor();
      Iterator it = null;
      if (accessor != null)
        it = accessor.getParameterNames();


      // The loop only logs the parameters. Each name is capitalised to form a bean class name
      // under com.selnolia.bean.simple, for example "order" becomes "Order". An empty name would
      // fail at charAt(0).
      while (it != null && it.hasNext())
      {
        Object objName = it.next();
        if (log.isDebugEnabled())
          log.debug("XMLRequest ParameterName: " + objName.toString());
        StringBuffer objType = new StringBuffer((String) objName);
        objType.setCharAt(0, Character.toUpperCase(objType.charAt(0)));
        Object obj = accessor.getObject("com.selnolia.bean.simple." + objType, (String) objName);
        if (log.isDebugEnabled())
          log.debug("XMLRequest Parameter: " + obj.getClass().getName() + " [" + obj.toString() + "]");
      }
      messageType = request.getMessageType();
      // Once we have the message type, we can get the corresponding
      // BLC and run it. We also have to pass in the response object    
      // so that the BLC can stream it's response.
      ApplicationObjectID id = new BLCObjectID(messageType);
      appObj = (ApplicationObject) AppExecutionEnv.getMTInstance(id);

      if (log.isDebugEnabled())
        log.debug("> " + appObj.getClass().getName());

      HttpResponseOutputStream oStream;
      
      oStream = new HttpResponseOutputStream(response);
      oStream.setListener(new Listener(request));
      replyBizObject = AppExecutionEnv.runAppObj(appObj, bizObjects, oStream);

      if (log.isDebugEnabled())
        log.debug("< " + appObj.getClass().getName());

      // A BLC that returns no business objects is treated as a failure. The ICCException reaches
      // execute, which replies with SERVER_ERROR unless a status is already set.
      if (replyBizObject == null) {
        log.info("No business objects from BLC "+appObj.getClass().getName());
        throw new ICCException("Processing failed - No business objects from BLC");
      }
      
    }
    catch (NeedAuthenticationException e) {
      throw e;
    }
    catch (ICCException e) 
    {
      e.printStackTrace();
      throw e;
    }
    finally {
      if (replyBizObject != null)
        xresponse.sendReply(replyBizObject);
    }
  }

  /**
   *  Uses the command-string in the XML message to find another
   *  controller registered for it and dispatches the request to
   *  that controller instead.
   *  @return true if controller chaining was used, false
   *          otherwise.
   *  @throws ICCException
   */
  protected boolean chainRequest() throws ICCException
  {
    
    
    Controller controller = createController();
    
    // if there was no controller associated with the passed-in
    // command string, then we won't be chaining: we'll return
    // false immediately and the request will be dispatched based
    // on the known request/reply pairs...
    if (controller == null)
    {
      return false;
    }
    
    // if the controller associated with the request is of the same
    // class as this controller, or is a ForwardController, the request
    // is handled based on the request/reply pairs rather than a
    // new controller chain...
    if (controller.getClass().equals(getClass()) ||
        (controller instanceof ForwardController))
    {
      return false;
    }
    
    // otherwise, there is a controller associated with the request
    // AND it's a different controller, so we will dispatch the request
    // to the new controller...
    this.dispatch(controller);
    
    return true;
  }
  
  /**
   *  Creates a controller to handle request.
   *  @return the controller registered for the request's message type.
   */
  private Controller createController() throws ICCException
  {
    Controller controller = null;

    String cmd = request.getMessageType();
    ControllerID id = new ControllerID(cmd);
    // The constructor never returns null, so this check does not end the method. A missing
    // registration shows up through getMTInstance instead.
    if (id == null) {
      return null;
    }
    controller = (Controller) AppExecutionEnv.getMTInstance(id);
    return controller;
  }
  
  /**
   *  This does the work of dispatching a request to a 
   *  controller.
   */
  private void dispatch(Controller controller)
      throws ICCException
  {
    if (log.isDebugEnabled()) 
    {
      log.debug(" Messaging controller chaining to " +controller.getClass().getName());
    }
    try {
      // The chained controller receives this controller's context, session, request and response.
      // Its checked failures are rethrown as ICCException.
      controller.init(getContext(), getSession(), getRequest(), getResponse());
      controller.execute();
    }
    catch(ControllerException ce) {
      ce.printStackTrace();
      throw new ICCException(ce);
    }
    catch(IOException ioe) {
      ioe.printStackTrace();
      throw new ICCException(ioe);
    }
  }

  protected void setLastProcessingStatus(BizObjTable bizobjs, long status) throws ICCException {
    // Walks the elements without using them; only the status assignment has an effect.
    Enumeration enumeration = bizobjs.elements();
    while (enumeration.hasMoreElements())
    {
      enumeration.nextElement();
    }
    m_messageStatusCode = status;
  }

  /**
   * Every ICCException maps to SERVER_ERROR here; subclasses can override this to give finer
   * codes.
   */
  protected long getMessageStatusCode(ICCException e) {
    return MessageStatusCodes.SERVER_ERROR;
  }

}
