package com.selnolia.dcm.core;

import com.selnolia.api.eventbus.EventBus;
import com.selnolia.api.eventbus.EventBusException;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.messageType.ControllerID;
import com.selnolia.dcm.caf.controller.Controller;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>This is the central servlet for the application. It receives the
 * GET, POST and HEAD requests, creates the <b>Controller</b> for the
 * requested message type and executes it.</p>
 */

public class DispatchServlet extends HttpServlet {

  private static final Logger log = Logger.getLogger(DispatchServlet.class);
  public static final int RECHECK_INTERVAL=15;
  protected static final String LOAD_LOGIN_PAGE_MESSAGE_TYPE = "LoadLogin";
  public static final String SUBSYSTEM_SHOW_HEADER = "showHeader";
  public static final String SUBSYSTEM_SHOW_REQUEST = "showRequest";
  public static final String SUBSYSTEM_CORE = "CORE";

  protected boolean m_permitBrowserCache = true;    // when false, the browser cache is disabled
  protected String m_name = null;


  /**
     * Initializes the servlet and checks that the application is in
     * the operational state.
     *
     * @param   config   the servlet configuration parameters
     * @throws  ServletException if the application state is not operational
     */
  public void init(ServletConfig config) throws ServletException {
      super.init(config);

      String rawName = config.getServletName();
      m_name = "Selnolia " + rawName + " Servlet";

      SelnoliaContext selnoliaContext = SelnoliaContext.getContext();

      ApplicationState state =
          (ApplicationState) selnoliaContext.
          getAttribute(
              "com.selnolia.dcm.core.WebApplicationState");
      // A missing state attribute is treated as operational, so the servlet also starts when
      // nothing has published a state into the context.
      if (state == null) {
        state = new ApplicationState();
        state.setOperational();
      }

      ApplicationState.State currentState = state.getCurrentState();
      // Any state other than OPERATIONAL, including a null current state, aborts initialization
      // with a ServletException.
      if (currentState != null && currentState.equals(ApplicationState.OPERATIONAL)) {

        String browserCacheString = config.getInitParameter("browserCache");
        if (browserCacheString != null) {
          // Only the text "true", ignoring case, keeps the cache permitted; any other value, such
          // as "yes" or "1", disables it.
          m_permitBrowserCache = new Boolean(browserCacheString).booleanValue();
        }


        String initMsg = m_name + ": servlet initialized";
        log.info(initMsg);
      }
      else {
        throw new ServletException("Bad Application State: " +
                                   currentState);
      }
    }


   /**
     * Handle a Selnolia Get Dispatch Request. This services the GET request by
     * forwarding on to the controller for the specified operation.
     *
     * @param   request        the GET request containing (operation, parameters)
     * @param   response       the channel for output
     * @throws  ServletException if there is a specific Servlet error
     * @throws  IOException if there is a specific IO or network error
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
      dispatch(request, response);
    }

    /**
     * Handle a Servlet Post Dispatch Request. This services the POST request by
     * forwarding on to the controller for the specified operation.
     *
     * @param   request        the POST request containing (operation, parameters)
     * @param   response       the channel for output
     * @throws  ServletException if there is a specific Servlet error
     * @throws  IOException if there is a specific IO or network error
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
      dispatch(request, response);
    }

    /**
     * This is the central dispatch method of the Selnolia controller framework.
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void dispatch(HttpServletRequest request,
                            HttpServletResponse response) throws
        ServletException, IOException {

      try {
        SelnoliaRequest selnoliaRequest = null;

        // Only under JRun is the request wrapped; elsewhere the container is expected to hand over
        // a SelnoliaRequest already, and the cast fails with ClassCastException otherwise.
        if (SelnoliaContext.getContext().isJRun()) {
          selnoliaRequest = SelnoliaRequest.createWrapper(request);
        }
        else {
          selnoliaRequest = (SelnoliaRequest) request;
        }

        // The response is always cast without wrapping, so it must already be a SelnoliaResponse.
        SelnoliaResponse selnoliaResponse = (SelnoliaResponse) response;
        selnoliaResponse.setDispatchServlet(this);

        SelnoliaSession selnoliaSession = selnoliaRequest.getSelnoliaSession();

        // Cache headers are set before the controller runs, because headers can no longer be
        // changed once the response is committed.
        disableBrowserCache(
            request, response);

        try {
          // make this method call to manage processing steps like caching header, etc..
          selnoliaRequest.refresh();

          execute(
              selnoliaSession, selnoliaRequest, selnoliaResponse);

        }
        catch (ICCException exception) {
          log.error(exception, exception);
          selnoliaResponse.sendError(selnoliaRequest, exception);
        }
          catch (IOException ioEX) {
            log.error(ioEX, ioEX);
          }
        catch (TotalFailureException tfEX) {
          // this is a SEVERE exception. do not catch it. throw it
          // visibly to at least have a stack trace.
          throw tfEX;
        }
        catch (Throwable ex) {
          log.error(ex, ex);
          // An error page is only sent while the response is uncommitted; after output has
          // started, the failure is only logged.
          if (!selnoliaResponse.isCommitted()) {
            selnoliaResponse.sendError(
                selnoliaRequest, ex);
          }
        }

        // The session dump runs after every request, including failed ones, whenever the system
        // property is set.
        String doDump = System.getProperty("Selnolia.dumpSessionSize");
        if (doDump != null) {
          log.info("> dumpSessionSize " + selnoliaSession.calculateSessionSize()); // always show this if Selnolia.dumpSessionSize is set

          if (doDump.equals("true")) {
            doDump = "1"; // "true" means dump level 1
          }

          // Any value other than "true" must be an integer; for example "2" gives dump level 2,
          // and "yes" throws NumberFormatException, which escapes this method.
          int dumpLevel = Integer.parseInt(doDump);
          selnoliaSession.dumpSessionData(dumpLevel);
          log.info("< dumpSessionSize");
        }

      }
      catch (IOException ioEX){
        log.error(ioEX, ioEX);
      }
    }


    protected Controller createController(SelnoliaRequest request) throws
        ICCException {
      // The message type of the request selects the controller; a null result from the lookup is
      // turned into ControllerNotFoundException by doExecute.
      String cmd = request.getMessageType();
      ControllerID id = new ControllerID(cmd);
      return (Controller) AppExecutionEnv.getMTInstance(id);
    }

    /**
     * Make sure that the browser cache will not be used to render pages.
     * It's considered as a Security/Privacy issue.
     * If variable <tt>m_permitBrowserCache</tt> is set to true, then this method returns right away;
     * otherwise we produce "special" header information to disable the browser cache.
     * @param request  - the Servlet HttpServletRequest instance
     * @param response - the Servlet HttpServletResponse instance
     * @throws IOException
     * @throws ServletException
     */
    protected void disableBrowserCache(HttpServletRequest request,
                                       HttpServletResponse response) throws
        IOException, ServletException {

      // Caching is permitted by default, so no headers are set unless the "browserCache" init
      // parameter turned it off.
      if (m_permitBrowserCache) {
        return;
      }

      response.setHeader("PRAGMA", "no-cache");
      response.setHeader("CACHE-CONTROL", "no-cache");

      String browser = request.getHeader("User-Agent");
      if (browser != null && browser.indexOf("MSIE") >= 0) { // in the case of Internet Explorer,
                                          // we set the time for expiration to 1 (i.e. we expire immediately)
                                          // and send the current date.
        response.setDateHeader("Expires", 1); // disable caching
        response.setDateHeader("Date", new Date().getTime() );

      }
    }


    public void execute(SelnoliaSession selnoliaSession,
                        SelnoliaRequest selnoliaRequest,
                        SelnoliaResponse selnoliaResponse) throws ControllerException,
        ICCException,

        TotalFailureException, IOException {

      // The order of the catch clauses matters: the specific exception types must precede
      // ICCException and SelnoliaException, or the broader clauses would take them first.
      try {
        doExecute(selnoliaSession, selnoliaRequest, selnoliaResponse);
      } catch (NeedAuthenticationException e) {
        log.warn("Redirecting to Login Page XXXXXX");
        selnoliaResponse.forwardLocally(selnoliaRequest,
                                         LOAD_LOGIN_PAGE_MESSAGE_TYPE);
        return;
      }
      catch (RequestNotEntitledException e) {

        // Only anonymous sessions may be redirected to the login page; an authenticated user
        // without the entitlement gets an error response.
        if (selnoliaSession.isAnonymous()) {
          AnonymousToLoginEvent aToLEvent = null;
          try {
            // fire an AnonymousToLogin Event on the event bus
            aToLEvent = new AnonymousToLoginEvent(selnoliaSession);
            if (EventBus.getInstance().fireEvent(aToLEvent)) {
              // if an interested party has created a redirect, avoid resetting the redirect
              // by calling forwardLocally()
              if (!selnoliaRequest.isRedirected()) {
                selnoliaResponse.forwardLocally(selnoliaRequest,
                    LOAD_LOGIN_PAGE_MESSAGE_TYPE);
                return;
              }
            }
          }
          catch (EventBusException cmgtEx) {
            throw new ICCException(cmgtEx);
          }
        }
        // This error is also sent for an anonymous session when no listener handled the event or
        // when a redirect already happened.
        selnoliaResponse.sendError(selnoliaRequest, e);
      } catch (ControllerNotFoundException e) {
        selnoliaResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
      }
      catch (ICCException exception) {
        log.error(exception, exception);
        // a ICCException is not expected at this point
        selnoliaResponse.sendError(selnoliaRequest, exception);
      }
      catch (SelnoliaException ex) {
        Exception nestedException = ex.getChainedException();

        // A TotalFailureException nested inside another exception is unwrapped and rethrown so
        // that dispatch lets it escape.
        if (nestedException != null &&
            nestedException instanceof TotalFailureException) {
          // a chained TotalFailureException must not be swallowed here.
          throw (TotalFailureException) nestedException;
        }
        log.warn(ex.getMessage());
        log.error(ex, ex);
        selnoliaResponse.sendError(selnoliaRequest, ex);
      }
    }

    public void doExecute(SelnoliaSession selnoliaSession,
                          SelnoliaRequest selnoliaRequest,
                          SelnoliaResponse selnoliaResponse) throws
        SelnoliaException,
        IOException {

      // Store the method into the request attribute. We must do that as early as possible
      // in order to allow the controller to check this value as soon as possible.
      selnoliaRequest.setAttribute("core.method", selnoliaRequest.getMethod());
      // since this is early in our life-span, we would always
      // like to have the url from the request.
      {
        // For example, URI "/app/x" with query "a=1" is stored as "/app/x?a=1", and with no query
        // it is stored as "/app/x".
        String urlString = selnoliaRequest.getQueryString();
        if (urlString == null) {
          urlString = "";
        }
        else {
          urlString = "?" + urlString;
        }
        urlString = selnoliaRequest.getRequestURI() + urlString;
        selnoliaRequest.setAttribute("core.url", urlString);
      }

      Controller controller = createController(selnoliaRequest);
      if (controller != null) // always check
          {
        selnoliaRequest.setAttribute("core.controller", controller);

        executeController(controller, selnoliaSession, selnoliaRequest, selnoliaResponse);
      }
      else {
        throw new ControllerNotFoundException("CMGT_E_NO_CONTROLLER");

      }

    }

    /**
     *  Execute the Controller
     *
     * @param controller
     * @param selnoliaSession
     * @param selnoliaRequest
     * @param selnoliaResponse
     * @throws SelnoliaException
     * @throws IOException
     */
      private void executeController(Controller controller,
                                   SelnoliaSession selnoliaSession,
                                   SelnoliaRequest selnoliaRequest,
                                   SelnoliaResponse selnoliaResponse) throws
      SelnoliaException,
      IOException {

    String controllerName = controller.getClass().getName();

    if (log.isDebugEnabled()) {
      log.debug("> Controller.execute " + controllerName);
    }

    // setup the Selnolia context information into the controller
    controller.init(SelnoliaContext.getContext(),
                    selnoliaSession,
                    selnoliaRequest,
                    selnoliaResponse);

    // execute the controller logic
    controller.execute();

    if (log.isDebugEnabled()) {
      log.debug("< Controller.execute " + controllerName);
    }
  }

  /**
   * Look at the incoming request and check if the caller want to use the JUnitRuntime.
   */
  boolean requestToRunJUnit(SelnoliaRequest selnoliaRequest){
    // The "jUnit" parameter takes precedence over "junit"; the lowercase name is only read when
    // the first is absent.
    String jUnitParam = selnoliaRequest.getParameter("jUnit");
    if  ( jUnitParam == null){
      jUnitParam = selnoliaRequest.getParameter("junit");
    }
    if( jUnitParam == null || jUnitParam.length() == 0){
      return false;
    }
    // Only the exact value "false" turns the flag off, so "False" or "0" still count as true.
    if ( jUnitParam.equals("false") ) {
      return false;
    }
    return true;
  }
 
  public static final String CORE_BUNDLE_NAME = "com.selnolia.dcm.core.CoreResourceBundle";
  /**
   * The error code is a key in the core resource bundle, and args fill its {0}, {1} placeholders
   * through MessageFormat.
   */
  public static ICCException makeException(String errorCode,String [] args) {
    ResourceBundle bundle = SelnoliaI18N.getBundle(CORE_BUNDLE_NAME);
    return new ICCException(
       MessageFormat.format(bundle.getString(errorCode), args)
       );
  }

  public void doHead(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
      // HEAD is served by the full GET path, so the controller runs exactly as it does for GET.
      doGet(request, response);
  }

}
