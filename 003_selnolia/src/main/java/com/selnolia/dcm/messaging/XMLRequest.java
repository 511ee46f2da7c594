package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.i18nbase.I18NContext;
import com.selnolia.api.msgService.RemoteUser;
import com.selnolia.api.msgService.RequestMessage;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.core.BeanTableDefault;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaSession;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class XMLRequest extends SelnoliaRequest {

    /**
     * namespace of the logger
     */
    private static final Logger log = Logger.getLogger(XMLRequest.class);
    /**
     * Timer output goes to its own logger category so that timing can be turned on apart from the
     * normal debug output.
     */
    private static final Logger timerLog = Logger.getLogger("com.selnolia.dcm.messaging.timer.XMLRequest");

    /** xml message url pattern **/
    public static final String XML_MSG_URL_PATTERN = "/\\w+/\\w+/\\w+";

    /** anonymous xml message url pattern **/
    public static final String
        ANON_XML_MSG_URL_PATTERN = "/\\w+/amsg/[\\w+/]+";

    /**
     * Incoming message cracked from the servlet request
     */
    protected MessageCracker msgCracker = null;

    /**
     * Extracts the message accessor
     * from the request message.
     */
    protected XMLSAXRequestAccessor m_accessor = null;

    /**
     * The error encountered while trying to
     * create the XML Request object from the HTTP Request
     * object. Null if no error(s) occured.
     */
    protected SelnoliaException lastError = null;

    /**
     * Constructor for Processing a Selnolia XML Request.
     */
    public XMLRequest(HttpServletRequest httpServletRequest) {
        super(httpServletRequest);

        if (timerLog.isDebugEnabled()) {
            timerLog.debug("<<BEGIN:Get Msg Cracker from request = " + System.currentTimeMillis());
        }

        // The cracker must exist before the accessor is built from it; if getMessageCracker failed
        // it returns null and the accessor constructor then fails on that null.
        this.msgCracker = getMessageCracker(httpServletRequest);

        if (timerLog.isDebugEnabled()) {
            timerLog.debug(">>END:Get Msg Cracker from request = " + System.currentTimeMillis());
        }

        if (timerLog.isDebugEnabled()) {
            timerLog.debug("<<BEGIN:Create request accessor = " + System.currentTimeMillis());
        }

        this.m_accessor = createRequestAccessor(this.msgCracker);

        if (timerLog.isDebugEnabled()) {
            timerLog.debug(">>END:Create request accessor = " + System.currentTimeMillis());
        }
    }

    /**
     * This alternate constructor allows a subclass to control how an
     * XMLMessageCracker is made and used.
     *
     * @param httpServletRequest the underlying HTTP Request, expected not null.
     * @param msgCracker the msgCracker to use, expected not null.
     */
    public XMLRequest(HttpServletRequest httpServletRequest, MessageCracker msgCracker) {
        super(httpServletRequest);
        this.msgCracker = msgCracker;
        this.m_accessor = createRequestAccessor(this.msgCracker);
    }

    /**
     * Returns the exception, if any, that occurred when attempting to
     * created the XMLRequest.
     *
     * @return the SelnoliaException encountered during the creation of the
     *         XMLRequest, if any. Returns null if no error occurred.
     */
    public SelnoliaException getLastError() {
        // A construction error takes priority over anything the accessor recorded.
        if (this.lastError != null) {
            return lastError;
        } else {
            // m_accessor is assumed to be non-null; an override of createRequestAccessor that
            // returns null would throw here.
            return m_accessor.getLastError();
        }
    }

    /**
     * Returns the message cracker that should be used to process the
     * servlet request.
     *
     * @param  httpServletRequest an HttpServletRequest with a properly formated
     *         Selnolia XML message.
     * @return a <code>MessageCracker</code> object or null if a error occurred
     *         while trying to extract the message cracker from the
     *         httpServletRequest.
     */
    protected MessageCracker getMessageCracker(HttpServletRequest httpServletRequest) {

        MessageCracker mc = null;

        try {
            MessageCrackerFactory mcf =
                MessageCrackerFactory.getMessageCrackerFactory();

            if (timerLog.isDebugEnabled()) {
                timerLog.debug("<<BEGIN:Get message cracker object = " + System.currentTimeMillis());
            }

            mc = mcf.getMessageCracker(httpServletRequest);

            if (timerLog.isDebugEnabled()) {
                timerLog.debug(">>END:Get message cracker object = " + System.currentTimeMillis());
            }

            if (timerLog.isDebugEnabled()) {
                timerLog.debug("<<BEGIN:Parsing the request from stream = " + System.currentTimeMillis());
            }

            // If the factory returns null this throws NullPointerException, which neither catch
            // block handles, so it escapes the constructor.
            mc.setInputStream(httpServletRequest.getInputStream());

            if (timerLog.isDebugEnabled()) {
                timerLog.debug(">>END:Parsing the request from stream = " + System.currentTimeMillis());
            }

        } catch (IOException ioe) {
            log.error(ioe, ioe);
            lastError = new SelnoliaException(ioe);
        } catch (SelnoliaException ce) {
            /** lastError set so accessor can use **/
            lastError = ce;
        }
        return mc;
    }

    /**
     * Get a Parameter Accessor for this request
     *
     * @return the parameter accessor for this request
     */
    public ParameterAccessor getParameterAccessor() {
        return m_accessor;
    }

    /**
     * This method can be overriden by subclasses to change the type
     * of XMLRequestAccessor to use.
     *
     * @param msgCracker the message cracker used in this request.
     * @return an XMLSAXRequestAccessor instance that will be used
     *         by this XMLRequest
     */
    protected XMLSAXRequestAccessor createRequestAccessor(MessageCracker msgCracker) {
        return new XMLSAXRequestAccessor(msgCracker);
    }

    /**
     * Returns the request accessor.
     *
     * @return the request accessor associated with this request.
     */
    public XMLSAXRequestAccessor getAccessor() {
        return m_accessor;
    }


    /**
     * Returns the request accessor used for this XML request.
     *
     * @return an <code>XMLSAXRequestAccessor</code> object or null.
     */
    public XMLSAXRequestAccessor getRequestAccessor() {
        return m_accessor;
    }

    /**
     * Returns the business objects received in the request message
     */
    public BizObjTable getRequestBizObjects() throws ICCException {
        BizObjTable bt = null;

        try {
            bt = getRequestAccessor().getRequestBizObjects();
            // The SAX accessor gives no table for a message without business objects.
            if (bt == null) {
                bt = new BeanTableDefault();
            }
            bt.setSession(getSelnoliaSession());
            bt.setRequest(this);

            return bt;
        } catch (SelnoliaException ce) {
            throw new ICCException(ce);
        }
    }

    /**
     * Returns the authentication user.
     */
    public String getAuthUser() throws ICCException {
        try {
            return getRequestAccessor().getAuthUser();
        } catch (SelnoliaException ce) {
            throw new ICCException(ce);
        }
    }

    /** extracts the authentication password
     *
     */
    public String getAuthPassword() throws ICCException {
        try {
            return getRequestAccessor().getAuthPassword();
        } catch (SelnoliaException ce) {
            throw new ICCException(ce);
        }
    }

    /**
     * Returns the message type for this request.
     * @return the message type, or null if it cannot be extracted
     */
    public String getMessageType() throws ICCException {
        try {
            return getRequestAccessor().getMessageType();
        } catch (SelnoliaException ce) {
            // A failed conversion is reported as a null type instead of an exception, unlike
            // extractMessageType.
            return null;
        }
    }

    /**
     * Refreshes the SelnoliaSession; does nothing for XML requests.
     * @exception ICCException thrown if something goes wrong
     */
    protected void refresh() throws ICCException {

    }

    /** extracts the message type
     */
    protected void extractMessageType() throws ICCException {
        try {
            // Called for the side effect of forcing conversion; ICCException is rethrown as it is
            // so it is not wrapped a second time.
            getRequestAccessor().getMessageType();
        } catch (ICCException icce) {
            throw icce;
        } catch (SelnoliaException ce) {
            throw new ICCException(ce);
        }
    }

    public String getMessageCategory() {
        // Throws NullPointerException when cracker creation failed and left msgCracker null.
        return msgCracker.getMessageCategory();
    }


    /**
     * Takes the application name and the partner name from the
     * first two segments of the servlet path.
     */

    protected void processURL() throws ICCException {

        // appName and partnerName

        String servletPath = this.getServletPath();
        String servletPathInfo = this.getPathInfo();

        if (servletPathInfo != null) {
            servletPath += servletPathInfo;
        }
        if (log.isDebugEnabled()) {
            log.debug("processURL servletPath :" +servletPath);
        }
        // Empty segments are skipped, so "/app/partner/x" yields appName "app" and partnerName
        // "partner". A path with only one segment leaves the partner names unchanged.
        StringTokenizer st = new StringTokenizer(servletPath, "/");
        int i = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (i == 0) {
                appName = token;
            }
            if (i == 1) {
                partnerName = token;
                urlPartnerName = token;
                break;
            }
            i++;
        }
    }

    /**
     * Returns the external session id
     * from the appropriate message request object.
     *
     * @return String the external session id or null if
     *         the current message does not contain a session id.
     */
    protected String getExternalSID() {
        try {
            return getRequestAccessor().getSessionID();
        } catch (SelnoliaException ce) {
            return null;
        }
    }

    /**
     * Returns the xml message as a RequestMessage object.
     *
     * @return RequestMessage the request message, or null on error
     */
    public RequestMessage getRequestMessage() {
        try {
            return getRequestAccessor().getRequest();
        } catch (SelnoliaException ce) {
            return null;
        }
    }

    /**
     * Sets the locale to the user preferred locale
     */
    protected void setRequestLocale() {
        RequestMessage rm = getRequestMessage();

        if (rm == null) {
            return;
        }

        RemoteUser ru = rm.getRemoteUser();

        if (ru == null) {
            return;
        }

        String localeName = ru.getUserLocale();

        if (localeName != null && localeName.length() > 0) {
            Locale requestLocale = SelnoliaI18N.makeLocale(localeName);
            if (requestLocale != null) {
                SelnoliaSession cs = SelnoliaSession.getCurrentSession();
                cs.setLocale(requestLocale);
                I18NContext ctx = SelnoliaI18N.getI18NContext();
                ctx.setSelnoliaLocale(requestLocale);
            }
        }
    }

    protected String getDomainPath() {
        String domainPath = getRequestURI();

        // add on meta information needed to get service information

        if (Pattern.matches(XML_MSG_URL_PATTERN, domainPath)) {
            return domainPath;
        } else {
            // extract rest of metadata for anonymous messages domain definition
            int ix = domainPath.lastIndexOf("/");
            // A path ending in "/" or containing no "/" has no domain part to return, so null is
            // returned.
            if (ix >= 0 && ix < (domainPath.length() - 1)) {
                return domainPath.substring(0, ix);
            } else {
                log.error("XMLRequest cannot determine domain information in path: "+domainPath);
                return null;
            }
        }
    }

}
