/*
 * Bootstraps the web application when the container initializes this servlet, and afterwards
 * serves an activation endpoint. init stores an extra class-path directory and a new
 * ApplicationState in the servlet context. It then runs context registration, preferences setup
 * and phase 1 (i18n, helpers, global cache, diagnostics logging), and runs phase 2 and the switch
 * to operational only while the state still reports initializing. Otherwise a later GET, POST or
 * HEAD handled by dispatch can carry credentials as request parameters while the state is
 * AWAITING_PASSWORD, and that request moves it to OPERATIONAL. The ApplicationState kept in the
 * servlet context is what links these two paths.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.cryptography.CryptoFactory;
import com.selnolia.api.cryptography.CryptographyServiceMissingCredentialsException;
import com.selnolia.api.globalcache.GlobalCacheManager;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.i18nweb.I18NWebContext;
import com.selnolia.api.i18nweb.ResourceBundleHelper;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.preferences.WebAppInitHelper;
import com.selnolia.api.resourceLocator.GetResource;
import com.selnolia.classpathappender.ClassPathAppender;
import com.selnolia.dcm.core.impl.http.HttpServletHelper;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class InitServlet extends HttpServlet {
	private static final Logger log = Logger.getLogger(InitServlet.class);

	//
	// ------------------------------- Data Members --------------------------------------
	//

	// holds the error/informative status string
	String m_msg = null;

	/**
	 * Set in init and read by dispatch to fetch the shared ApplicationState, so dispatch depends
	 * on init having run first.
	 */
	ServletContext m_context = null;

	String m_servletName = null;

	//
	// ---------------------------------- Public Methods ----------------------------------
	//

	/**
	 * HttpServlet Initialization
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		m_context = config.getServletContext();
		m_servletName = config.getServletName();
		// A servlet configured as "core" becomes "Selnolia core Servlet", the prefix of the status
		// messages below.
		m_servletName = "Selnolia " + m_servletName + " Servlet";

		// Runs before the ApplicationState exists; a missing or invalid directory only logs a
		// warning and returns.
		configExtraClassPath(config);

		// The ApplicationState acts as a state machine
		// controlling progress during initialization
		ApplicationState state = new ApplicationState();
		// store in the servlet context with key
		m_context.setAttribute("com.selnolia.dcm.core.WebApplicationState", state);

		// Any Exception below, including the ServletException for a missing propertiesFile, is
		// logged and swallowed, so the servlet still comes up with the state wherever the failing
		// step left it; Errors are logged and rethrown to the container.
		try {
			// Runs first, so a missing propertiesFile init parameter stops every later step.
			initSelnoliaContext(config);

			initInitManager(config, state);

			// Phase 1: All We Need to Go Operational
			initPhase1(config, state);

			// Phase 2: Completing any work required by different Initialization Strategies
			if (state.isInitializing()) {
				// Skipped when the state no longer reports initializing at this point; then
				// neither phase 2 nor setOperational runs here, and dispatch can later set
				// OPERATIONAL while the state is AWAITING_PASSWORD.
				initPhase2(config);
				// All done!
				state.setOperational();
				m_msg = m_servletName + ": initialization is complete";
				log.info(m_msg);
			}
			else {
				log.info("Application state=" + state + ". Transition to operational mode pending.");
			}

		} catch (Exception ex) {
			log.error("Application Initialization Failed: " + ex, ex);
			ex.printStackTrace();
		} catch (Error er) {
			log.error("Fatal Error Initializing: " + er, er);
			throw er;
		}
	}

	/**
	 * Gathers the deployment descriptor name, a resource resolver over the servlet context, the
	 * deployed directory, an optional preferences store and the properties file name, and hands
	 * them to WebAppInitHelper.init; missing values are only logged and passed on as null.
	 */
	protected void initInitManager(ServletConfig config, ApplicationState state) throws Exception {

		// Pick up deploymentDescriptor from web.xml
		String deploymentDescriptor = config.getInitParameter("deploymentDescriptor");
		if (deploymentDescriptor == null) {
			log.warn("No deploymentDescriptor is specified!");
		}
		else {
			log.info("deploymentDescriptor=" + deploymentDescriptor);
		}

		final ServletContext servletContext = config.getServletContext();
		// Null or empty names give null, names without a leading slash get one, so "conf/app.xml"
		// is looked up as "/conf/app.xml", and a MalformedURLException also yields null.
		GetResource getResource = new GetResource() {
			public URL getResource(String resourceName) {
				URL url = null;
				if (resourceName != null && resourceName.length() > 0) {
					try {
							// make sure resourceName starts with '/'
						if (resourceName.charAt(0) != '/') {
							resourceName = '/' + resourceName;
						}
						url = servletContext.getResource(resourceName);
					} catch (MalformedURLException e) {
						url = null;
					}
					return url;
				}
				else {
					return null;
				}
			}

			public String toString() {
				return "InitServlet's context";
			}
		};

		// getRealPath returns null when the container cannot map the root to a directory on disk,
		// leaving deployedDir null for the helper.
		String deployedDirString = servletContext.getRealPath("/");
		File deployedDir = null;
		if (deployedDirString != null) {
			deployedDir = (new File(deployedDirString)).getAbsoluteFile();
		}
		else {
			log.warn("Cannot use servletContext.getRealPath(\"/\") to resolve deployedDir");
		}

		String propertiesFile = config.getInitParameter("propertiesFile");
		if (propertiesFile == null) {
			log.warn("No propertiesFile is specified!");
		}

		File prefsStore = null;
		String prefsStoreString = config.getInitParameter("selnolia.preferences.store");
		if (prefsStoreString != null && prefsStoreString.length() > 0) {
			log.info("web.xml init parameter for selnolia.preferences.store=" + prefsStoreString);
			prefsStore = new File(prefsStoreString);
			// A path that is not an existing regular file is only warned about and is still passed
			// to the helper.
			if (!prefsStore.isFile()) {
				log.warn("Specified preferences store is not a file. prefsStore=" + prefsStore);
			}
		}
		else {
			log.info("No web.xml init parameter for selnolia.preferences.store");
		}

		WebAppInitHelper helper = new WebAppInitHelper();
		helper.init(deploymentDescriptor, getResource, deployedDir, prefsStore, propertiesFile);
	}

	/**
	 * Sets up request-based locale handling, resource bundles, the HTTP helper and the global
	 * cache, then logs JVM properties and container info at info level.
	 */
	private void initPhase1(ServletConfig config, ApplicationState state)
			throws ServletException {
		
		m_msg = m_servletName + ": Global initialized";
		log.info(m_msg);

		// The user's locale lives in the request and the session.
		SelnoliaI18N.setI18NContext(new I18NWebContext());
		SelnoliaI18N.initPresentationLocale();

		ResourceBundleHelper.init();
		HttpServletHelper.init();
		SelnoliaAppEnv.setGlobalCache(GlobalCacheManager.getGlobalCache());

		int debugLevel = 0;
		logSystemProperties(debugLevel);

		logServletContext(m_context, debugLevel);
	}

	/**
	 * Phase 2 to complete any remaining initialization actions 
	 * required by different Initialization Strategies
	 *   
	 */
	private void initPhase2(ServletConfig config)
			throws ServletException {

		String initStrategy = LegacyPreferences.getProperty("C3_OfflineConfigurator.runningMode");
		log.info("Initialization Strategy - " + initStrategy);

		if (initStrategy == null || initStrategy == "") {
			initStrategy = "default";
		}

		// Only "offline", in any letter case, selects a custom strategy; any other value,
		// including the substituted "default", does nothing more.
		if (initStrategy.equalsIgnoreCase("offline")) {
			String offlineInitClass = LegacyPreferences.getProperty("C3_OfflineConfigurator.initializationClass");
			try {
				// The named class is created through its public no-argument constructor and cast
				// to InitStrategy; a null name, a missing class, a failing constructor or a failed
				// cast all reach the catch below, which logs and lets init continue.
				InitStrategy offlineStrategy = (InitStrategy) Class.forName(offlineInitClass).newInstance();
				offlineStrategy.init(config);
			}
			catch (Exception e) {
				log.error(e,e);
			}
		}
	}

	protected void initSelnoliaContext(ServletConfig config)
			throws ServletException {

		SelnoliaContext.registerServletContext(config.getServletContext());
		String propertiesFile = null;

		propertiesFile = config.getInitParameter("propertiesFile");
		if (propertiesFile == null) {
			System.err.println("Could not find propertiesFile in web.xml");
			throw new ServletException("Could not find propertiesFile in web.xml");
		}
		log.info("propertiesFile from web.xml=" + propertiesFile);

		// Written to the context registered at the start of this method.
		SelnoliaContext.getContext().setAttribute("propertiesFile", propertiesFile);

		m_msg = m_servletName + ": Env initialized";
		System.out.println(m_msg);
	}

	protected void logSystemProperties(int debugLevel) {
		logProperty(debugLevel, "java.version");
		logProperty(debugLevel, "java.vendor");
		logProperty(debugLevel, "java.vendor.url");
		logProperty(debugLevel, "java.home");
		logProperty(debugLevel, "java.vm.specification.version");
		logProperty(debugLevel, "java.vm.specification.vendor");
		logProperty(debugLevel, "java.vm.specification.name");
		logProperty(debugLevel, "java.vm.version");
		logProperty(debugLevel, "java.vm.vendor");
		logProperty(debugLevel, "java.vm.name");
		logProperty(debugLevel, "java.specification.version");
		logProperty(debugLevel, "java.specification.vendor");
		logProperty(debugLevel, "java.specification.name");
		logProperty(debugLevel, "java.class.version");
		logProperty(debugLevel, "java.class.path");
		logProperty(debugLevel, "java.ext.dirs");
		logProperty(debugLevel, "java.protocol.handler.pkgs");
		logProperty(debugLevel, "os.name");
		logProperty(debugLevel, "os.arch");
		logProperty(debugLevel, "os.version");
		logProperty(debugLevel, "file.separator");
		logProperty(debugLevel, "path.separator");
		logProperty(debugLevel, "line.separator");
		logProperty(debugLevel, "user.name");
		logProperty(debugLevel, "user.home");
		logProperty(debugLevel, "user.dir");
	}

	/**
	 * Logs "name: value" for one system property; an unset property logs as "name: null".
	 */
	protected void logProperty(int debugLevel, String name) {
		String value = System.getProperty(name);
		StringBuffer buf = new StringBuffer(name);
		buf.append(": ");
		buf.append(value);
		log.info(buf.toString());
	}

	protected void logServletContext(ServletContext context, int debugLevel) {
		log.info("Servlet Container=" + context.getServerInfo());
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException , IOException {
		dispatch(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException , IOException {
		dispatch(request, response);
	}

	/**
	 * Only while the shared state is AWAITING_PASSWORD are parameters used: each name maps to its
	 * first value, the map goes to CryptoFactory's init, and on success the state becomes
	 * OPERATIONAL and a completion page is written. In any other state, or when no state was
	 * stored, only a notice page is written and nothing changes.
	 */
	protected void dispatch(HttpServletRequest request, HttpServletResponse response)
	throws ServletException , IOException {
		Writer out = response.getWriter();
		ApplicationState state = (ApplicationState) m_context.getAttribute("com.selnolia.dcm.core.WebApplicationState");
		if (state != null && state.getCurrentState().equals(ApplicationState.AWAITING_PASSWORD)) {
			// assume all the parameters are passwords
			Enumeration parameterNames = request.getParameterNames();
			Map passwordMap = new HashMap();
			while (parameterNames.hasMoreElements()) {
				String name = (String) parameterNames.nextElement();
				String value = request.getParameter(name);
				passwordMap.put(name, value);
			}
			try {
				CryptoFactory.getInstance().init(passwordMap);
			}
			catch (CryptographyServiceMissingCredentialsException e) {
				log.error(e,e);
				// The client gets 401 and the state stays AWAITING_PASSWORD, so activation can be
				// retried with other parameters.
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "password initialization failed");
				return;
			}
			state.setCurrentState(ApplicationState.OPERATIONAL);
			log.info("Application state=" + state + ".");
			out.write("<!DOCTYPE html PUBLIC \n");
			out.write("\"--//W3C//DTD 4.01 HTML Transitional//EN\">\n");
			out.write("<html>\n<head>\n<title>\n");
			out.write("</title>Activate\n</head>\n<body>\n");
			out.write("<p>Initialization Complete</p>");
			out.write("</body>\n</html>\n");
		}
		else {
			out.write("<!DOCTYPE html PUBLIC \n");
			out.write("\"--//W3C//DTD 4.01 HTML Transitional//EN\">\n");
			out.write("<html>\n<head>\n<title>\n");
			out.write("</title>Activate\n</head>\n<body>\n");
			out.write("<p>Application not in state expecting initialization</p>");
			out.write("</body>\n</html>\n");
		}
	}

	public void doHead(HttpServletRequest request, HttpServletResponse response)
	throws ServletException , IOException {
		// HEAD runs the full dispatch, so it can complete activation like GET or POST.
		doGet(request, response);
	}

	private void configExtraClassPath(ServletConfig config) {
		configExtraClassPathCustomClassLoader(config);
	}

	/**
	 * Uses the extraClassPath init parameter when set, otherwise the temp dir's generated/rules
	 * subdirectory, created here, e.g. /tmp/app gives /tmp/app/generated/rules. The result is only
	 * published as a context attribute; no class loader is changed, and a nonexistent configured
	 * path is rejected with a warning.
	 */
	private void configExtraClassPathCustomClassLoader(ServletConfig config) {
		File extraClassPath = null;
		String extraClassPathParam = config.getInitParameter("com.selnolia.file.extraClassPath");
		if (extraClassPathParam != null && extraClassPathParam.length() > 0) {
			extraClassPath = new File(extraClassPathParam);
		}
		else {
			File servletTempDir = (File) m_context.getAttribute("javax.servlet.context.tempdir");
			if (servletTempDir == null) {
				log.warn("Cannot find context's attribute 'javax.servlet.context.tempdir'.");
				return;
			}
			if (!servletTempDir.exists()) {
				log.warn("'javax.servlet.context.tempdir' is not a valid directory." +
						" servletTempDir=" + servletTempDir);
				return;
			}
			extraClassPath = servletTempDir;
			extraClassPath = new File(extraClassPath, "generated");
			extraClassPath = new File(extraClassPath, "rules");
			extraClassPath.mkdirs();
		}

		if (extraClassPath == null) {
			log.warn("Cannot config 'com.selnolia.file.extraClassPath'." +
					" extraClassPath is null");
			return;
		}
		if (!extraClassPath.exists()) {
			log.warn("Cannot config 'com.selnolia.file.extraClassPath'." +
					" extraClassPath=" + extraClassPath + " does not exist.");
			return;
		}
		extraClassPath.mkdirs();
		log.info("Extra classPath=" + extraClassPath);

		m_context.setAttribute("com.selnolia.file.extraClassPath", extraClassPath);
	}

	/**
	 * Same resolution, but an explicit parameter and the temp dir's classes subdirectory are
	 * appended through ClassPathAppender. A temp dir named "public" publishes its parent, and one
	 * ending in ".war" publishes the real path of /WEB-INF/classes, neither appended.
	 */
	private void configExtraClassPathDefaultClassLoader(ServletConfig config) {
		File extraClassPath = null;
		boolean addToClassPath = false;
		String extraClassPathParam = config.getInitParameter("com.selnolia.file.extraClassPath");
		if (extraClassPathParam != null && extraClassPathParam.length() > 0) {
			extraClassPath = new File(extraClassPathParam);
			addToClassPath = true;
		}
		else {
			File servletTempDir = (File) m_context.getAttribute("javax.servlet.context.tempdir");
			if (servletTempDir == null) {
				log.warn("Cannot find context's attribute 'javax.servlet.context.tempdir'.");
				return;
			}
			if (!servletTempDir.exists()) {
				log.warn("'javax.servlet.context.tempdir' is not a valid directory." +
						" servletTempDir=" + servletTempDir);
				return;
			}
			extraClassPath = servletTempDir;
			if (servletTempDir.getName().equals("public")) {
				extraClassPath = servletTempDir.getParentFile().getAbsoluteFile();
				addToClassPath = false;
			} else if (servletTempDir.getName().endsWith(".war")) {
				extraClassPath = new File(config.getServletContext().getRealPath("/WEB-INF/classes/"));
				addToClassPath = false;
			} else {
				extraClassPath = new File(servletTempDir, "classes");
				extraClassPath.mkdirs();
				addToClassPath = true;
			}
		}

		if (extraClassPath == null) {
			log.warn("Cannot config 'com.selnolia.file.extraClassPath'." +
					" extraClassPath is null");
			return;
		}
		if (!extraClassPath.exists()) {
			log.warn("Cannot config 'com.selnolia.file.extraClassPath'." +
					" extraClassPath=" + extraClassPath + " does not exist.");
			return;
		}
		extraClassPath.mkdirs();
		log.info("Extra classPath=" + extraClassPath);

		if (addToClassPath) {
			// A false return is only warned about; the directory is still published below.
			if (!ClassPathAppender.addURL(this.getClass(), extraClassPath)) {
				log.warn("Cannot add additional path to classpath," +
						" extraClassPath=" + extraClassPath);
			}
		}

		m_context.setAttribute("com.selnolia.file.extraClassPath", extraClassPath);
	}
}
