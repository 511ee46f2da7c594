package com.selnolia.dcm.core;

import com.selnolia.api.context.DomainPartnerHelper;
import com.selnolia.api.dispatchAuthorization.Domain;
import com.selnolia.api.dispatchAuthorization.EntitlementFactory;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.i18nbase.TranscodeUtility;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.bizlet.HttpRequestAccessor;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.core.impl.http.HttpServletHelper;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class SelnoliaRequest extends HttpServletRequestWrapper {
	private static final Logger log = Logger.getLogger(SelnoliaRequest.class);

	public static String SELNOLIA_REQUEST_DATA = "core.SELNOLIA_REQUEST_DATA";

	public static String EXTERNAL_SESSION_NAME = "cmgtsid";

	private static String CMGT_E_PARTNER_DEFAULT_MISSING = "CMGT_E_PARTNER_DEFAULT_MISSING";

	/**
	 * Request attribute under which the SelnoliaSession is stored.
	 * 
	 */
	public static String SELNOLIA_SESSION_ATTR = "core.SELNOLIA_SESSION_ATTR";

	/*
	 * Business objects built from the request document.
	 */
	protected BizObjTable m_bizObjects = null;

	/*
	 * XML document built from the request parameters.
	 */
	protected transient Document inDoc = null;

	/*
	 * The partnerName that is currently associated with the request. It is
	 * extracted from the URL path.
	 */
	protected String partnerName = null;

	/**
	 * The urlPartnerName that is currently associated with the request. it is
	 * extracted from the URL path.
	 */
	protected String urlPartnerName = null;

	/*
	 * The application that is currently associated with the request. It is
	 * extracted from the URL path.
	 */
	protected String appName = null;

	/*
	 * indicate if external session has been created
	 */
	protected boolean externalSessionCreated = false;

	/*
	 * Whether the session is invalidated after it has been stored for an
	 * external session.
	 */
	protected boolean transferSession = true;

	/*
	 * it is used for check what the Locale will be used for ThisRequest
	 */
	protected Locale m_urlLocale = SelnoliaI18N.getDefaultLocale();

	/*
	 * ParameterConverter instance
	 */

	protected ParameterConverter m_converter = new ParameterConverter();

	protected class SelnoliaRequestData {

		SelnoliaRequestData() {
			m_messageType = null;
			redirected = false;
			forwarded = false;
			m_parameters = null;
			combinededPath = null;
			included = false;
			inServiceJSP = false;
		}

		/**
		 * Shallow copy: m_parameters is shared with the source.
		 */
		SelnoliaRequestData(SelnoliaRequestData rd) {
			m_messageType = rd.m_messageType;
			m_parameters = rd.m_parameters;
			redirected = rd.redirected;
			forwarded = rd.forwarded;
			combinededPath = rd.combinededPath;
			included = rd.included;
			inServiceJSP = rd.inServiceJSP;
		}

		public String m_messageType = null;
		protected boolean redirected = false;
		protected boolean forwarded = false;
		RequestParameters m_parameters = null;
		public String combinededPath;
		public boolean included;
		public boolean inServiceJSP;
	}

	/*
	 * This represents the data that is associated with this request. For
	 * example on a Redirect the next JSP/ESP that executes will request the
	 * original paramaters,
	 */
	protected SelnoliaRequestData currentData = null;

	/*
	 * When redirection occurs, the original data needs to be preserved in the
	 * event that the Redirected JSP/ESP requests the original parameters.
	 */
	protected Stack requestDataStack;

	/**
	 * ThreadLocal that keeps track of the request of the current thread.
	 */
	private static final ThreadLocal m_requestThreadLocal = new InheritableThreadLocal();

	/*
	 * The class accessor
	 */
	protected ParameterAccessor m_accessor;

	/**
	 * Permit the passing through of SelnoliaRequests
	 * 
	 * @param request
	 *            is a Request possible of being used in the Selnolia way.
	 * 
	 */
	public static SelnoliaRequest createWrapper(HttpServletRequest request) {
		// Returning an existing wrapper keeps its stack and session rather than layering a second
		// wrapper.
		if (request instanceof SelnoliaRequest) {
			return (SelnoliaRequest) request;
		}
		// The data stack is kept as a request attribute. A wrapper created later over the same
		// underlying request resumes from the current top data instead of starting over.
		Stack stack = (Stack) request.getAttribute(SELNOLIA_REQUEST_DATA);
		return new SelnoliaRequest(request, stack);
	}

	/**
	 * Returns the ThreadLocal instance used to track the current request.
	 */
	private static ThreadLocal getRequestThreadLocal() {
		return m_requestThreadLocal;
	}

	/**
	 * Returns the SelnoliaRequest registered for the current thread, or null
	 * if none has been registered.
	 * 
	 * @return SelnoliaRequest in current context.
	 */
	public static final SelnoliaRequest getCurrentRequest() {
		return (SelnoliaRequest) getRequestThreadLocal().get();
	}

	/**
	 * Registers the given request as the current request of this thread.
	 * 
	 * @param request
	 *            is a new current request.
	 */
	public static final void registerRequest(SelnoliaRequest request) {
		// The holder is inheritable, so threads started while this is set inherit the request.
		getRequestThreadLocal().set(request);
	}

	/**
	 * Resets the current request to null. Should be called at the end of a
	 * request cycle.
	 */
	public static final void resetRequest() {
		// Servlet threads are reused; without this the next request on the thread would see this
		// one.
		getRequestThreadLocal().set(null);
	}

	private SelnoliaRequest(HttpServletRequest httpServletRequest, Stack requestDataStack) {
		super(httpServletRequest);
		// A session stored on the request by setSelnoliaSession is reused, so wrappers of one
		// request share it.
		m_selnoliaSession = (SelnoliaSession) getAttribute(SELNOLIA_SESSION_ATTR);
		if (getSelnoliaSession() == null) {
			setSelnoliaSession(constructNewSelnoliaSession());
		}

		if (requestDataStack != null) {
			this.requestDataStack = requestDataStack;
		} else {
			this.requestDataStack = new Stack();
		}

		if (this.requestDataStack.isEmpty()) {
			this.currentData = new SelnoliaRequestData();
		} else {
			this.currentData = (SelnoliaRequestData) requestDataStack.peek();
		}

		// URL errors are only printed. Construction still succeeds, and the URL getters call
		// processURL again.
		try {
			processURL();
		} catch (ICCException iccex) {
			iccex.printStackTrace();
		}
	}

	public SelnoliaRequest(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
		m_selnoliaSession = (SelnoliaSession) getAttribute(SELNOLIA_SESSION_ATTR);
		if (getSelnoliaSession() == null) {
			setSelnoliaSession(constructNewSelnoliaSession());
		}

		this.currentData = new SelnoliaRequestData();
		this.requestDataStack = new Stack();
		// Publishing the new stack lets createWrapper find it later for the same request.
		httpServletRequest.setAttribute(SELNOLIA_REQUEST_DATA, this.requestDataStack);

		try {
			processURL();
		} catch (ICCException iccex) {
			iccex.printStackTrace();
		}
	}

	public SelnoliaRequest(HttpServletRequest httpServletRequest, SelnoliaSession session) {
		super(httpServletRequest);
		setSelnoliaSession(session);

		this.currentData = new SelnoliaRequestData();
		this.requestDataStack = new Stack();
		httpServletRequest.setAttribute(SELNOLIA_REQUEST_DATA, this.requestDataStack);

		try {
			processURL();
		} catch (ICCException iccex) {
			iccex.printStackTrace();
		}
	}

	/**
	 * Returns the SelnoliaSession currently associated with this request.
	 * 
	 * @return SelnoliaSession
	 **/
	public SelnoliaSession getSelnoliaSession() {
		return m_selnoliaSession;
	}

	private SelnoliaSession m_selnoliaSession;

	void postProcessing() {
		// Runs only when an external URL carrying cmgtsid was built during this request.
		if (externalSessionCreated) {
			SelnoliaSession cSession = getSelnoliaSession();

			// before invalidate the session, need to save the actions and
			// request objects,
			// if the SelnoliaSession Object still in memory.
			SelnoliaSession.storeSession(cSession);

			// The stored copy is what a cmgtsid link later reattaches. Invalidation is skipped
			// after keepTransferedSession or when the session is already invalidated.
			if (!transferSession || cSession.isInvalidated()) {
				return;
			}
			cSession.invalidate();
		}
	}

	public SelnoliaDispatcher getSelnoliaDispatcher(String path) {
		RequestDispatcher rd = super.getRequestDispatcher(path);
		return new SelnoliaDispatcher(rd, path);
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		return getSelnoliaDispatcher(path);
	}

	public BizObjTable getRequestBizObjects() throws ICCException {
		// Built once from the request document and bound to this request and its session.
		if (this.m_bizObjects == null) {
			Document xmlRequest = this.getDocument();
			try {
				com.selnolia.dcm.messaging.XMLRequestAccessor xra = new com.selnolia.dcm.messaging.XMLRequestAccessor(
						xmlRequest, null);
				this.m_bizObjects = xra.getRequestBizObjects();
			} catch (SelnoliaException ce) {
				throw new ICCException(ce);
			}
			this.m_bizObjects.setSession(this.getSelnoliaSession());
			this.m_bizObjects.setRequest(this);
		}
		return this.m_bizObjects;
	}

	public String getMessageType() throws ICCException {
		if (currentData.m_messageType == null) {
			extractMessageType();
		}
		return currentData.m_messageType;
	}

	protected void extractMessageType() throws ICCException {

		// Read from the active parameters when present. A null or empty "cmd" falls back to the
		// application default.
		currentData.m_messageType = this.getParameter("cmd");

		if (currentData.m_messageType == null || currentData.m_messageType.length() == 0) {
			log.info("MessageType not specified, using the DefaultMessageType");
			currentData.m_messageType = SelnoliaAppEnv.getDefaultMessageType();
		}
	}

	protected void refresh() throws ICCException {
		extractMessageType();
	}

	private Document getDocument() throws ICCException {
		if (this.inDoc == null) {
			constructDocument();
		}
		return this.inDoc;
	}

	// summ: constructs an XML document from the message type and the request
	// parameters and stores it in inDoc.
	protected Document constructDocument() throws ICCException {
		// The document is built once per wrapper. Parameters that change later through redirects
		// or includes are not reflected in it.
		if (this.inDoc != null) {
			return this.inDoc;
		}

		com.selnolia.api.xml.XMLParser parser = new com.selnolia.api.xml.XMLParser();
		try {
			this.inDoc = parser.newDocument();
		} catch (com.selnolia.api.xml.SelnoliaParserException e) {
			// On parser failure inDoc stays null, so the next call tries again.
			e.printStackTrace();
			return null;
		}

		// Fills currentData.m_messageType, which is read below for MessageType.
		this.getMessageType();

		org.w3c.dom.Element rootElem = this.inDoc.createElement("Selnolia");
		com.selnolia.api.xml.XMLUtils.addTextElement(this.inDoc, rootElem, "MessageVersion", "4.0");

		org.w3c.dom.Element bizObjElem = this.inDoc.createElement("HttpRequest");
		bizObjElem.setAttribute("type", "BusinessObject");
		bizObjElem.setAttribute("client", "Browser");
		rootElem.appendChild(bizObjElem);

		this.inDoc.appendChild(rootElem);

		com.selnolia.api.xml.XMLUtils.addTextElement(this.inDoc, bizObjElem, "MessageType", this.currentData.m_messageType);

		org.w3c.dom.Element attributeList = this.inDoc.createElement("AttributeList");
		bizObjElem.appendChild(attributeList);

		// Query elements
		String keyName = null;
		java.util.Enumeration keys = this.getParameterNames();
		org.w3c.dom.Element attribute = null;
		while (keys.hasMoreElements()) {
			keyName = (String) keys.nextElement();
			// Only the first value of a multi-valued parameter goes into the document.
			String value = this.getParameter(keyName);
			attribute = this.inDoc.createElement("Attribute");
			attributeList.appendChild(attribute);
			com.selnolia.api.xml.XMLUtils.addTextElement(this.inDoc, attribute, "Name", keyName);
			com.selnolia.api.xml.XMLUtils.addTextElement(this.inDoc, attribute, "Value", value);
		}
		return this.inDoc;
	}

	protected String getExternalSID() {
		return getParameter(SelnoliaRequest.EXTERNAL_SESSION_NAME);
	}

	// also returns the selnoliaSession with stored data
	SelnoliaSession adjustSession() throws ICCException {
		String externalSID = getExternalSID();
		String savedSID;

		// check to see if it is an external session.
		if (externalSID != null) {
			// The external id in cmgtsid takes precedence. Any saved "ssid" is dropped in both
			// branches, so it is applied at most once.
			super.getSession().removeAttribute("ssid");
			// If the external id cannot be attached, the current session is kept as is.
			attachStoredSessionData(externalSID);
		} else if ((savedSID = (String) super.getSession().getAttribute("ssid")) != null) {
			// Replace the current session with the stored session. Only once.
			super.getSession().removeAttribute("ssid");
			if (!attachStoredSessionData(savedSID)) {
				// A saved id that cannot be attached clears the current session data and starts a
				// new session for the request domain.
				getSelnoliaSession().removeSessionData();
				setSelnoliaSession(constructNewSelnoliaSession());
			}
		}

		return getSelnoliaSession();

	}

	// set up the session attributes saved in the storage
	// return true: if operation succeeded; or return false if it is not able to
	// attach stored session;
	private boolean attachStoredSessionData(String sid) {
		SelnoliaSessionData storedSessionData = SelnoliaSession.getStoredSession(sid);
		if (log.isDebugEnabled()) {
			log.debug("storedSessionData : " + storedSessionData);
		}

		// Unknown or invalid ids return false before the current session is replaced.
		if (storedSessionData == null || !storedSessionData.isValid()) {
			return false;
		}
		// keep the HttpSession of the current session.
		SelnoliaSession storedSession = new SelnoliaSession(getSelnoliaSession()
				.getHttpSession(), storedSessionData, true);
		try {
			// update partner in comergentsession
			storedSession.setHostedPartner(getPartnerName());
			storedSession.setHostedPartnerURLName(getURLPartnerName());
			setSelnoliaSession(storedSession);
			// throw ICCException if can not match the current ssid with
			// current partner
			DomainPartnerHelper.getDomainPartnerManager().setCurrentStorefrontAndFacade(partnerName);

		} catch (ICCException e) {
			// A partner that does not match the stored session is reported as failure.
			log.error(e.toString());
			return false;
		}
		return true;
	}

	private SelnoliaSession constructNewSelnoliaSession() {
		HttpSession session = getHttpServletRequest().getSession();
		Domain domain = getRequestDomain();
		// Session data already kept in the HttpSession for this domain is reused; otherwise an
		// empty session is started.
		SelnoliaSessionData csd = SelnoliaSession.retrieveSelnoliaSessionData(session, domain);

		SelnoliaSession cs;

		if (csd == null) {
			cs = new SelnoliaSession(session, domain);
		} else {
			cs = new SelnoliaSession(session, csd);
		}

		return cs;
	}

	// returns the path info, or "/" if there is none
	protected String getPreQueryString() {
		String str = getPathInfo();
		if (str == null) {
			return new String("/");
		} else {
			return str;
		}
	}

	/**
	 * Returns an application URL for the given entry point, for use in the
	 * login template.
	 **/
	public String constructLoginURL(String entryPoint, String app, String cmd) throws IOException {
		return HttpServletHelper.constructAppURL(getHttpServletRequest(), getSelnoliaSession()
				.getPresentationLocale(), DomainPartnerHelper.getDomainPartnerManager()
				.getCurrentFacadeId(), entryPoint, app, cmd);
	}

	/**
	 * Appends cmgtsid=<session id> to param, e.g. "a=1" becomes "a=1&cmgtsid=<id>". Setting
	 * externalSessionCreated makes postProcessing store the session for that id.
	 */
	public String constructExternalURL(String app, String cmd, String param) throws IOException {
		StringBuffer sb = new StringBuffer(60);
		if (param != null && !param.equals("")) {
			sb.append(param);
			sb.append("&");
		}
		sb.append(EXTERNAL_SESSION_NAME);
		sb.append("=");
		sb.append(getSelnoliaSession().getId());
		param = sb.toString();
		String url = HttpServletHelper.constructAppURL(getHttpServletRequest(), getSelnoliaSession()
				.getPresentationLocale(), DomainPartnerHelper.getDomainPartnerManager()
				.getCurrentFacadeId(), getSelnoliaSession().getEntryPoint(), app, cmd, param);
		externalSessionCreated = true;
		return url;
	}

	public String constructExternalURL(String app, String cmd) throws IOException {
		externalSessionCreated = true;
		StringBuffer sb = new StringBuffer(EXTERNAL_SESSION_NAME);
		sb.append("=");
		sb.append(getSelnoliaSession().getId());
		String param = sb.toString();
		String url = HttpServletHelper.constructAppURL(getHttpServletRequest(), getSelnoliaSession()
				.getPresentationLocale(), DomainPartnerHelper.getDomainPartnerManager()
				.getCurrentFacadeId(), getSelnoliaSession().getEntryPoint(), app, cmd, param);
		externalSessionCreated = true;
		return url;
	}

	public String constructExternalURL(String app, String cmd, Hashtable param) throws IOException {
		if (param == null) {
			param = new Hashtable(1);
		}
		// The caller's table gains the cmgtsid entry; a null table is replaced by a new one.
		param.put(EXTERNAL_SESSION_NAME, getSelnoliaSession().getId());

		String url = constructAppURL(app, cmd, param);
		externalSessionCreated = true;
		return url;
	}

	public String constructAppURL(String app, String cmd, String param) throws IOException {
		return HttpServletHelper.constructAppURL(getHttpServletRequest(), getSelnoliaSession()
				.getPresentationLocale(), DomainPartnerHelper.getDomainPartnerManager()
				.getCurrentFacadeId(), getSelnoliaSession().getEntryPoint(), app, cmd, param);
	}

	public String constructAppURL(String app, String cmd) throws IOException {
		return HttpServletHelper.constructAppURL(getHttpServletRequest(), getSelnoliaSession()
				.getPresentationLocale(), DomainPartnerHelper.getDomainPartnerManager()
				.getCurrentFacadeId(), getSelnoliaSession().getEntryPoint(), app, cmd);
	}

	public String constructAppURL(String app, String cmd, String param, boolean forwardParams)
			throws IOException {
		return HttpServletHelper.constructAppURL(getHttpServletRequest(), getSelnoliaSession()
				.getPresentationLocale(), DomainPartnerHelper.getDomainPartnerManager()
				.getCurrentFacadeId(), getSelnoliaSession().getEntryPoint(), app, cmd, param,
				forwardParams);
	}

	public String constructAppURL(String app, String cmd, Hashtable param) throws IOException {
		return HttpServletHelper.constructAppURL(getHttpServletRequest(), getSelnoliaSession()
				.getPresentationLocale(), DomainPartnerHelper.getDomainPartnerManager()
				.getCurrentFacadeId(), getSelnoliaSession().getEntryPoint(), app, cmd, param);
	}

	public String constructNonLocaleURL(String app, String cmd, String param) throws IOException {
		// Passes a null locale, where constructAppURL passes the session's presentation locale.
		return HttpServletHelper.constructAppURL(getHttpServletRequest(), null,
				DomainPartnerHelper.getDomainPartnerManager().getCurrentFacadeId(),
				getSelnoliaSession().getEntryPoint(), app, cmd, param);
	}

	public String constructNonLocaleURL(String app, String cmd) throws IOException {
		return HttpServletHelper.constructAppURL(getHttpServletRequest(), null,
				DomainPartnerHelper.getDomainPartnerManager().getCurrentFacadeId(),
				getSelnoliaSession().getEntryPoint(), app, cmd);
	}

	public String constructNonLocaleURL(String app, String cmd, String param, boolean forwardParams)
			throws IOException {
		return HttpServletHelper.constructAppURL(getHttpServletRequest(), null,
				DomainPartnerHelper.getDomainPartnerManager().getCurrentFacadeId(),
				getSelnoliaSession().getEntryPoint(), app, cmd, param, forwardParams);
	}

	public Locale getURLLocale() throws ICCException {
		// appName stays null until the path has a third token, so a shorter path is reparsed on
		// every call.
		if (appName == null)
			processURL();
		return m_urlLocale;
	}

	public String getAppName() throws ICCException {
		if (appName == null)
			processURL();
		return appName;
	}

	public String getPartnerName() throws ICCException {
		// processURL already took the URL token, so "dispatch" must still be mapped to the default.
		if (partnerName == null || partnerName.equalsIgnoreCase(DEFAULT_DISPLAY_NAME))
			extractPartnerName();
		return partnerName;
	}

	public String getURLPartnerName() throws ICCException {
		if (urlPartnerName == null)
			extractPartnerName();
		return urlPartnerName;
	}

	protected void extractPartnerName() throws ICCException {
		processURL();
		if (log.isDebugEnabled())
			log.debug("Current Partner :" + partnerName);
		if (partnerName != null && partnerName.length() > 0) {
			// The display name "dispatch" is replaced by the configured default partner.
			if (partnerName.equalsIgnoreCase(DEFAULT_DISPLAY_NAME)) {
				partnerName = LegacyPreferences.getString(DEFAULT_PARTNER);
				if (log.isDebugEnabled())
					log.debug("Default Partner :");
			}

			// This check is case-sensitive, unlike the one above. "Dispatch" maps the partner and
			// sets urlPartnerName to the resolved default, while "dispatch" keeps urlPartnerName
			// as "dispatch".
			if (this.urlPartnerName != null && this.urlPartnerName.equals(DEFAULT_PARTNER_URL_NAME))
				this.urlPartnerName = DEFAULT_PARTNER_URL_NAME;
			else
				this.urlPartnerName = partnerName;
			return;
		}

		// A missing or empty partner token fails with a localized message.
		ResourceBundle bundle = SelnoliaI18N.getBundle("com.selnolia.dcm.core.CoreResourceBundle");
		throw new ICCException(bundle.getString(CMGT_E_PARTNER_DEFAULT_MISSING));
	}

	protected static final String DEFAULT_PARTNER = "Hosting.DefaultHostedPartner";

	protected static final String DEFAULT_DISPLAY_NAME = "dispatch";

	protected static final String DEFAULT_PARTNER_URL_NAME = "dispatch";

	/*
	 * Process the servlet path of the request object to obtain the locale,
	 * application/module, and partner names.
	 */
	protected void processURL() throws ICCException {
		String originalServletPath = getServletPath();
		String partialPath = getPathInfo();
		if (partialPath != null)
			originalServletPath += partialPath;

		if (log.isDebugEnabled())
			log.debug("processURL servletPath :" + originalServletPath);

		// Path tokens map by position: /lang/country/app/partner. Example:
		// "/en/US/shop/dispatch/x" gives locale en_US, app "shop" and partner "dispatch". Tokens
		// after the fourth are ignored.
		StringTokenizer st = new StringTokenizer(originalServletPath, "/");

		int i = 0;
		String lang = null;
		String country = null;
		String token = null;
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (i == 0)
				lang = token;
			if (i == 1)
				country = token;
			if (i == 2)
				appName = token;
			if (i == 3) {
				// Each call resets partnerName to the raw URL token, so the "dispatch" mapping
				// done by extractPartnerName must run again afterwards.
				partnerName = token;
				urlPartnerName = token;
			}
			i++;
		}

		// With fewer than two tokens the locale stays SelnoliaI18N's default.
		if (lang != null && country != null)
			m_urlLocale = new Locale(lang, country);
	}

	/**
	 * Keeps the session from being invalidated after it has been stored.
	 */
	public void keepTransferedSession() {
		transferSession = false;
	}

	/*
	 * Replaces the current session with a new session for the request domain.
	 */
	public void resetSessionData() {
		Domain requestDomain = getRequestDomain();
		// The HttpSession is kept; only the Selnolia session data is replaced.
		setSelnoliaSession(new SelnoliaSession(getSelnoliaSession().getHttpSession(),
				requestDomain));
	}

	protected Domain getRequestDomain() {
		if (log.isDebugEnabled()) {
			log.debug("SelnoliaRequest: path=" + getRequestURI());
			log.debug("SelnoliaRequest: domainPath=" + getDomainPath());
		}

		Domain domain = EntitlementFactory.getRepository().findDomainFromPath(getDomainPath());

		if (log.isDebugEnabled())
			log.debug("SelnoliaRequest: requestDomain=" + domain);

		return domain;
	}

	protected String getDomainPath() {
		return getRequestURI();
	}

	public ParameterAccessor getParameterAccessor() {
		if (this.m_accessor == null) {
			this.m_accessor = new HttpRequestAccessor(this);
		}
		return m_accessor;
	}

	public void setSelnoliaSession(SelnoliaSession selnoliaSession) {
		// Storing the session as a request attribute lets a later wrapper constructor pick up the
		// same one.
		setAttribute(SELNOLIA_SESSION_ATTR, selnoliaSession);
		m_selnoliaSession = selnoliaSession;
	}

	/* Debug utilities */
	public static void debugString(String marker, String str, PrintStream out) {
		char ch;
		for (int ix = 0; ix < str.length(); ++ix) {
			ch = str.charAt(ix);
			out.println(marker + " c=" + ch + ", i=" + (int) ch);
		}
	}

	static void printBytes(String str, String msg) {
		try {
			// The "Unicode" charset writes a byte-order mark first, so the output starts with -2,
			// -1.
			byte[] ba = str.getBytes("Unicode");
			System.out.print(msg + ": ");
			for (int i = 0; i < ba.length; ++i) {
				System.out.print(ba[i]);
				if (i == ba.length - 1)
					System.out.println();
				else
					System.out.print(", ");
			}
		} catch (Exception ex) {
			System.out.print(msg + ": uncovertable");
		}
	}

	static String escapeParam(String param) {
		// Returns the same string when there is nothing to escape. Only '<' and '>' are replaced,
		// e.g. "a<b" becomes "a&lt;b".
		if (param.indexOf('<') == -1 && param.indexOf('>') == -1)
			return param;

		StringBuffer result = new StringBuffer(param.length());
		char c;

		for (int ix = 0; ix < param.length(); ++ix) {
			c = param.charAt(ix);
			if (c == '<')
				result.append("&lt;");
			else if (c == '>')
				result.append("&gt;");
			else
				result.append(c);
		}
		return result.toString();
	}

	public final HttpServletRequest getHttpServletRequest() {
		return (HttpServletRequest) getRequest();
	}

	/*
	 * Return the request to how it was prior to last redirect.
	 */
	void backFromRedirect() {
		// On an empty stack this does nothing, so an unmatched call leaves the top-level data in
		// place.
		if (requestDataStack.empty())
			return;

		currentData = (SelnoliaRequestData) requestDataStack.pop();

	}

	void httpForward(String servletComformLocation) {
		// A forward starts from fresh data. The message type is not carried over, so
		// getMessageType reads "cmd" again. With no active parameters, the location's query string
		// is ignored and the underlying request parameters apply.
		SelnoliaRequestData currentReqData = new SelnoliaRequestData();
		currentReqData.forwarded = true;

		if (currentData.m_parameters != null) {
			currentReqData.m_parameters = currentData.m_parameters;

			int index = servletComformLocation.indexOf('?');
			// With a query string the parameters are copied before merging, so the data pushed
			// below keeps its own map. Without one, both entries share the same parameter object.
			if (index >= 0) {
				currentReqData.m_parameters = new RequestParameters(currentData.m_parameters
						.getParameterMap());
				String params = servletComformLocation.substring(index + 1);
				try {
					parseParameters(currentReqData.m_parameters.getParameterMap(), params,
							getRealEncoding());
				} catch (UnsupportedEncodingException e) {
					if (log.isDebugEnabled())
						log.debug(e.getStackTrace()); // Skip non-supported
					// params.
				}
			}
		}
		// The previous data is pushed so backFromRedirect can restore it; each push needs a
		// matching pop.
		requestDataStack.push(currentData);
		currentData = currentReqData;
	}

	void httpInclude(String servletComformLocation) {
		// An include keeps the current message type and flags and only marks the data as included.
		SelnoliaRequestData currentReqData = new SelnoliaRequestData(currentData);
		currentReqData.included = true;

		if (currentData.m_parameters != null) {
			currentReqData.m_parameters = currentData.m_parameters;

			int index = servletComformLocation.indexOf('?');
			if (index >= 0) {
				currentReqData.m_parameters = new RequestParameters(currentData.m_parameters
						.getParameterMap());
				String params = servletComformLocation.substring(index + 1);
				try {
					parseParameters(currentReqData.m_parameters.getParameterMap(), params,
							getRealEncoding());
				} catch (UnsupportedEncodingException e) {
					if (log.isDebugEnabled())
						log.debug(e.getStackTrace()); // Skip non-supported
					// params.
				}
			}
		}
		requestDataStack.push(currentData);
		currentData = currentReqData;
	}

	// summ: forward to another page using an external message type.
	void forward(String externalMessageType) {
		// The parameters are shared with the data pushed below, not copied.
		SelnoliaRequestData currentReqData = new SelnoliaRequestData(currentData);
		currentReqData.m_messageType = externalMessageType;
		currentReqData.forwarded = true;

		if (currentData.m_parameters != null) {
			currentReqData.m_parameters = currentData.m_parameters;
		}

		requestDataStack.push(currentData);
		currentData = currentReqData;
	}

	// summ: push the current data and make new data with the given message
	// type and parameters (or the decoded request parameters) current.
	void redirect(String messageType, Hashtable parameters) {
		// Redirect data never inherits the current parameters. It uses the given table, or the
		// underlying request's parameters decoded through m_converter.
		SelnoliaRequestData currentReqData = new SelnoliaRequestData();
		currentReqData.redirected = true;
		if (parameters != null) {
			currentReqData.m_parameters = new RequestParameters(parameters);
		} else {
			currentReqData.m_parameters = new RequestParameters(super.getParameterMap(), true);
		}

		currentReqData.m_messageType = messageType;
		requestDataStack.push(currentData);
		currentData = currentReqData;
	}

	void redirect(String messageType, Parameters parameters) {
		SelnoliaRequestData currentReqData = new SelnoliaRequestData();
		currentReqData.redirected = true;
		if (parameters != null) {
			currentReqData.m_parameters = new RequestParameters(parameters.getParameterMap());
		} else {
			currentReqData.m_parameters = new RequestParameters(super.getParameterMap(), true);
		}

		currentReqData.m_messageType = messageType;
		requestDataStack.push(currentData);
		currentData = currentReqData;
	}

	public boolean isRedirected() {
		return currentData.redirected;
	}

	public boolean isForwarded() {
		return currentData.forwarded;
	}

	public String getPreviousMessageType() {
		// Needs a pushed entry; on an empty stack peek throws EmptyStackException.
		return ((SelnoliaRequestData) requestDataStack.peek()).m_messageType;
	}

	/**
	 * getParameter returns the desired parameter from the active parameters,
	 * or the converted value of the underlying request's parameter if there
	 * are none.
	 */
	public String getParameter(String key) {
		// First, try the cache:
		String value = null;
		Parameters paramCache = getActiveParameter();
		if (paramCache == null) {

			// Without active parameters the underlying value is decoded through m_converter.
			// Values from active parameters are returned as stored.
			value = super.getParameter(key);
			if (value == null)
				return null; // short-circuit
			return m_converter.convertParam(value);
		}

		value = paramCache.getParameter(key);
		return value;
	}

	public Enumeration getParameterNames() {
		Parameters paramCache = getActiveParameter();
		if (paramCache == null) {
			// Names and the map from the underlying request are not passed through m_converter,
			// unlike getParameter.
			return super.getParameterNames();
		} else {
			return paramCache.getParameterNames();
		}
	}

	public String[] getParameterValues(String key) {
		Parameters paramCache = getActiveParameter();
		String[] strings = null;
		if (paramCache == null) {
			strings = super.getParameterValues(key);
			if (strings == null)
				return null; // short-circuit

			return (m_converter.convertParam(strings));
		} else {
			strings = paramCache.getParameterValues(key);
		}
		return strings;
	}

	/*
	 * summ: Obtain map of all parameters, from the active parameters or from
	 * the underlying request.
	 */
	public Map getParameterMap() {
		Parameters paramCache = getActiveParameter();
		if (paramCache == null) {
			return super.getParameterMap();
		} else {
			return paramCache.getParameterMap();
		}
	}

	// Adds the value to the key's values; the new entry precedes the old ones.
	private static void putMapEntry(Map current, String key, String value) {
		String[] newValues = null;
		String[] oldValues = (String[]) current.get(key);
		if (oldValues == null) {

			newValues = new String[1];
			newValues[0] = value;

		} else {
			// getParameter returns element 0, so the value added last wins: "a=1&a=2" stores ["2",
			// "1"]. A new array is always stored, so an array shared with another map is never
			// changed.
			newValues = new String[oldValues.length + 1];
			System.arraycopy(oldValues, 0, newValues, 1, oldValues.length);
			newValues[0] = value;
		}
		current.put(key, newValues);
	}

	// Decodes the query string in place in the given array.
	public static void parseParameters(Map map, byte[] arguments, String charSet)
			throws UnsupportedEncodingException {

		if (arguments == null || arguments.length <= 0)
			return;

		char ch;

		String key = null;
		String value = null;

		// Decoding writes back into the same array. Each input byte yields at most one output
		// byte, so ox never passes ix and no unread byte is overwritten. The caller's array is
		// left altered. Example: "a=1&b=x%41+y" gives a -> ["1"] and b -> ["xA y"].
		int ix = 0, ox = 0;
		while (ix < arguments.length) {
			switch (ch = (char) arguments[ix++]) {

			// Only the first '=' ends the key; later ones stay in the value, so "k=a=b" gives k ->
			// ["a=b"].
			case '=':
				if (key == null) { // first '=' in "key=value"
					key = new String(arguments, 0, ox, charSet);
					ox = 0;
				} else {
					// '=' in the field value
					arguments[ox++] = (byte) ch;
				}
				break;

			case '&':
				// A field without '=' leaves key null and is dropped, so "flag&a=1" yields only a.
				value = new String(arguments, 0, ox, charSet);
				if (key != null) {
					// plain
					putMapEntry(map, key, value);
					key = null;
				}
				ox = 0;
				break;

			case '%':

				// extract the hex digit pair.
				arguments[ox++] = (byte) (((convertHexDigit(arguments[ix++])) << 4) + convertHexDigit(arguments[ix++]));
				break;

			case '+':
				arguments[ox++] = (byte) ' ';
				break;

			default:
				arguments[ox++] = (byte) ch;
			}
		}

		// Be sure to write the last parameter
		if (key != null) {
			value = new String(arguments, 0, ox, charSet);
			putMapEntry(map, key, value);
		}
	}

	static void parseParameters(Map map, String body, String charSet)
			throws UnsupportedEncodingException {

		if (body == null || body.length() <= 0)
			return;

		byte[] arguments = null;

		try {
			if (charSet == null) {
				// A null charSet encodes with the platform default. If encoding fails, arguments
				// stays null and nothing is parsed.
				arguments = body.getBytes();
			} else {
				arguments = body.getBytes(charSet);
			}
		} catch (UnsupportedEncodingException uee) {
			if (log.isDebugEnabled())
				log.debug(uee.getStackTrace());
		}

		parseParameters(map, arguments, charSet);
	}

	protected String getRealEncoding() {
		String encoding;
		encoding = getCharacterEncoding();
		if (encoding == null) {
			// ISO-8859-1 is the servlet default when the request declares no encoding.
			encoding = "ISO-8859-1";
		}
		return encoding;
	}

	/*
	 * summ: convert a hex digit character to its value.
	 */
	private static byte convertHexDigit(byte ch) {
		if ((ch >= '0') && (ch <= '9'))
			return (byte) (ch - '0');
		// Example: 'b' and 'B' both give 11.
		if ((ch >= 'a') && (ch <= 'f'))
			return (byte) (ch - 'a' + 10);
		if ((ch >= 'A') && (ch <= 'F'))
			return (byte) (ch - 'A' + 10);
		// Treat other bytes as 0 rather than return error.
		return (byte) 0;
	}

	// Pushes request data for an included JSP, adding the include query string
	// to the parameters.
	void startServiceJSP() {
		String includedPath;

		// Runs only inside a servlet include, where the container sets the include attributes.
		// Otherwise nothing is pushed, and endServiceJSP pops nothing because inServiceJSP stays
		// false.
		if ((includedPath = (String) super.getAttribute("javax.servlet.include.request_uri")) != null) {
			String includeQueryString = (String) super.getAttribute("javax.servlet.include.query_string");
			String combinedPath = includedPath + includeQueryString;
			SelnoliaRequestData currentReqData = new SelnoliaRequestData(currentData);
			// When the same path and query are already current, the copy is pushed unchanged, so
			// the query is not merged twice. The push still happens so each endServiceJSP has one
			// entry to pop.
			if (combinedPath.equals(currentData.combinededPath) == false) {
				// First time fetching path from this JSP
				currentReqData.included = true;
				currentReqData.combinededPath = combinedPath;
				if (currentData.m_parameters != null) {
					// The parameters are copied before merging, so the pushed data keeps its own
					// values.
					if (includeQueryString != null) { // Appending additional
						// queries
						currentReqData.m_parameters = new RequestParameters(currentData.m_parameters
								.getParameterMap());
						try {
							parseParameters(currentReqData.m_parameters.getParameterMap(),
									includeQueryString, getRealEncoding());
						} catch (UnsupportedEncodingException e) {
							if (log.isDebugEnabled())
								log.debug(e.getStackTrace()); // Skip non-supported
						}
					} else {
						currentReqData.m_parameters = currentData.m_parameters;
					}
				}
			}
			currentReqData.inServiceJSP = true;
			requestDataStack.push(currentData);
			currentData = currentReqData;
		}
	}

	void endServiceJSP() {
		// Pops only data that startServiceJSP pushed.
		if (currentData.inServiceJSP) {
			backFromRedirect();
		}
	}

	protected final RequestParameters getActiveParameter() {
		return currentData.m_parameters;
	}

	class RequestParameters extends Parameters {
		RequestParameters() {
			m_attributes = new HashMap();
		}

		RequestParameters(Hashtable attributes) {
			if (attributes != null)
				adjustParams(attributes);
			else
				m_attributes = new HashMap();
		}

		RequestParameters(HashMap attributes) {
			if (attributes != null)
				adjustParams(attributes);
			else
				m_attributes = new HashMap();
		}

		RequestParameters(Map attributes) {
			this(attributes, false);
		}

		public RequestParameters(Map attributes, boolean decoding) {
			if (attributes != null)
				adjustParams(attributes, decoding);
			else
				m_attributes = new HashMap();
		}

		void adjustParams(Map params) {
			adjustParams(params, false);
		}

		void adjustParams(Map params, boolean decoding) {
			m_attributes = new HashMap();
			Iterator it = params.keySet().iterator();
			Object key;
			Object value;
			while (it.hasNext()) {
				key = it.next();
				value = params.get(key);
				// Only String[] and String values are kept; other value types are skipped. Arrays
				// are stored by reference, not copied.
				if (value instanceof String[]) {
					if (decoding)
						m_attributes.put(key, m_converter.convertParam((String[]) value));
					else
						m_attributes.put(key, value);
				} else if (value instanceof String) {
					// A single String becomes a one-element array, so getParameterValues always
					// sees an array.
					String[] newValues = new String[1];
					if (decoding)
						newValues[0] = m_converter.convertParam((String) value);
					else
						newValues[0] = (String) value;
					m_attributes.put(key, newValues);
				}
			}
		}

		public void setParameter(String key, String value) {
			Object obj = m_attributes.get(key);
			String newValues[] = null;
			if (obj != null) {
				if (obj instanceof String[]) {
					String[] oldValues = (String[]) obj;
					newValues = new String[oldValues.length + 1];
					// Unlike putMapEntry, this appends, so getParameter still returns the earlier
					// value: ["x"] plus "y" gives ["x", "y"].
					System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
					newValues[oldValues.length] = value;
				}
				m_attributes.remove(key);
			}
			if (newValues == null) {
				newValues = new String[1];
				newValues[0] = value;
			}
			m_attributes.put(key, newValues);

		}

		public String getParameter(String key) {
			Object obj = m_attributes.get(key);
			if (obj instanceof String[]) {
				String[] values = (String[]) obj;
				return values[0];
			}
			return null;
		}

		public String[] getParameterValues(String key) {
			Object obj = m_attributes.get(key);
			if (obj instanceof String[]) {
				return (String[]) obj;
			}
			return null;
		}
	}

	class ParameterConverter {
		protected Hashtable m_ParameterCache;

		ParameterConverter() {
			m_ParameterCache = new Hashtable();
		}

		public String convertParam(String param) {
			boolean transcode = true;
			// No transcoding on WebLogic; the parameter is passed through.
			if (SelnoliaContext.getContext().isWebLogic()) {
				transcode = false;
			}

			// Results are cached per raw value for the life of this wrapper, and the cache is
			// never cleared.
			String escapedDecodedParam = (String) m_ParameterCache.get(param);
			if (escapedDecodedParam == null) {
				String comegentCharacterSet = SelnoliaI18N.getSelnoliaEncoding();
				if (transcode) {
					escapedDecodedParam = TranscodeUtility.decode(param, comegentCharacterSet);
				} else
					escapedDecodedParam = param;

				m_ParameterCache.put(param, escapedDecodedParam);
			}
			return escapedDecodedParam;
		}

		public String[] convertParam(String[] values) {
			String[] escapedDecodedParam = null;
			if (values != null) {
				escapedDecodedParam = new String[values.length];
				for (int i = 0; i < values.length; i++) {
					escapedDecodedParam[i] = convertParam(values[i]);
				}
			}
			return escapedDecodedParam;
		}
	}

	/**
	 * This creates a wrapper around the request.
	 * 
	 * @param request
	 *            the servlet request, which must be an HttpServletRequest.
	 * @return the SelnoliaRequest wrapping the request.
	 */
	public static SelnoliaRequest createWrapper(ServletRequest request) {
		return createWrapper((HttpServletRequest) request);
	}

}
