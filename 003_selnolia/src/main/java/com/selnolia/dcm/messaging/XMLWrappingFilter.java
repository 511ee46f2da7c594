package com.selnolia.dcm.messaging;

import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaResponse;
import com.selnolia.dcm.core.WrappingFilter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Wraps servlet traffic in request and response classes named by the matching message-cracker
 * entry. The classes are created by reflection through a constructor that takes the servlet
 * object.
 */
public class XMLWrappingFilter extends WrappingFilter
{
  private static final Logger log = Logger.getLogger(XMLWrappingFilter.class);
  private static final Logger timerLog = Logger.getLogger("com.selnolia.dcm.messaging.timer." + XMLWrappingFilter.class.getSimpleName());

  /**
   * Creates an incoming Request object based on the type of incoming request.
   *
   * @param request Servlet Request object of inmcoming request.
   * @return SelnoliaRequest object. Returns null if we don't
   * know how to process the incoming message
   */
  @Override
  protected SelnoliaRequest createRequest(ServletRequest request)
  {
    // The cast assumes an HTTP request. A non-HTTP ServletRequest would throw ClassCastException
    // here.
    MessageCrackerEntry mce = getMessgaeCrackerEntry((HttpServletRequest) request);

    if(mce == null)
    {
      log.error("Don't know how to process the incoming message");
      return null;
    }
    String requestImpl = mce.getRequest();

    SelnoliaRequest cr = null;
    if(log.isDebugEnabled()) log.debug("Creating " + requestImpl + " implementation...");
    try
    {
      // The class named in the entry needs a public constructor that takes an HttpServletRequest.
      // Any reflection failure is only printed, so the method returns null.
      Constructor c = Class.forName(requestImpl).getConstructor(reqArgsClass);
      Object[] reqArgs = {request};
      cr = (SelnoliaRequest) c.newInstance(reqArgs);
    }
    catch (ClassNotFoundException cnfe)
    {
      cnfe.printStackTrace();
    }
    catch (InstantiationException ie)
    {
      ie.printStackTrace();
    }
    catch (IllegalAccessException iae)
    {
      iae.printStackTrace();
    }
    catch (NoSuchMethodException nsme)
    {
      nsme.printStackTrace();
    }
    catch (InvocationTargetException ite)
    {
      ite.printStackTrace();
    }

    return cr;
  }

  /**
   * Creates an XML response based on the Response implementation in
   * configuration file for the corresponding incoming request message
   *
   * @param request Selnolia Request object of incomming request.
   * @param response Servlet Response object to be used.
   * @return SelnoliaResponse object.
   */
  @Override
  protected SelnoliaResponse createResponse(SelnoliaRequest request, ServletResponse response)
  {
    if(timerLog.isDebugEnabled()) timerLog.debug("<<BEGIN:CreateResponse = " + System.currentTimeMillis());
    // Passing the SelnoliaRequest here requires it to be an HttpServletRequest. A null entry
    // throws NullPointerException on the next line.
    MessageCrackerEntry mce = getMessgaeCrackerEntry(request);
    String responseImpl = mce.getResponse();

    XMLResponse xr = null;
    if(request instanceof XMLRequest)
    {
      if(log.isDebugEnabled()) log.debug("Creating " + responseImpl + " implementation...");
    }
    else
    {
      log.info("Can't create response that corresponds to non XMLRequest instance...");
      return null;
    }

    try
    {
      // The response class needs a public constructor that takes an HttpServletResponse. On any
      // failure xr stays null and the request is not attached.
      Constructor c = Class.forName(responseImpl).getConstructor(respArgsClass);
      Object[] respArgs = {response};
      xr = (XMLResponse) c.newInstance(respArgs);
    }
    catch (ClassNotFoundException cnfe)
    {
      cnfe.printStackTrace();
    }
    catch (InstantiationException ie)
    {
      ie.printStackTrace();
    }
    catch (IllegalAccessException iae)
    {
      iae.printStackTrace();
    }
    catch (NoSuchMethodException nsme)
    {
      nsme.printStackTrace();
    }
    catch (InvocationTargetException ite)
    {
      ite.printStackTrace();
    }

    if(xr != null)
    {
        XMLRequest xreq = (XMLRequest)request;
      xr.setRequest(xreq);
    }
    if(timerLog.isDebugEnabled()) timerLog.debug(">>END:CreateResponse = " + System.currentTimeMillis());

    return xr;
  }

  private MessageCrackerEntry getMessgaeCrackerEntry(HttpServletRequest request)
  {
    MessageCrackerFactory mcf = MessageCrackerFactory.getMessageCrackerFactory();
    return mcf.getMessageCrackerEntry(request);
  }

  /**
   * Initialized per instance before any method runs. The lookups above depend on these parameter
   * types matching the constructors exactly.
   */
  private Class[] reqArgsClass = {HttpServletRequest.class};
  private Class[] respArgsClass = {HttpServletResponse.class};
}
