/*
 * Loads option class control definitions from one or more properties files, groups them into a
 * global set and per-organization sets, and publishes six lookup maps into the application cache,
 * each keyed first by organization code. init reads the comma-separated file list, builds an
 * OptionClassControl per listed control, and hands each set to updateMapsForOrg, which flattens it
 * into the six per-org maps. An organization's set is the global controls overlaid with that
 * organization's own entries, and the global set is stored under the "" key. Every public getter
 * calls checkInit first, which runs init under the class lock while the marker attribute is
 * absent, and then falls back to the "" entry when the requested organization has none.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.caching.ISelnoliaCache;
import com.selnolia.api.objmgr.OMWrapper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class OptionClassControls {
	private static final YFCLogCategory log = YFCLogCategory.instance(
			OptionClassControls.class);

	/**
	 * One control parsed from a properties file; name and page become "" when their property is
	 * absent, and singleSelect is the string "true" exactly when the behavior text contains
	 * "single".
	 */
	static class OptionClassControl {
		IControlHandler handler = null;
		String name = null;
		String page = null;
		String behavior = null;
		String singleSelect = null;

		OptionClassControl(	String controlName, String controlBehavior,
							String controlPage,
							String controlExtensionHandler) {
			name = (controlName == null) ? "" : controlName;
			// With no ".handler" property the shared standard handler is used, so init has to load
			// m_standardHandler before it builds any control, or these controls would carry a null
			// handler.
			handler = (controlExtensionHandler != null) ? (IControlHandler) OMWrapper
					.getObjectByName(controlExtensionHandler)
					: m_standardHandler;
			behavior = controlBehavior;
			page = (controlPage == null) ? "" : controlPage;
			// The behavior is dereferenced here, so every listed control needs a ".behavior"
			// property or init fails; for example "single,required" gives "true" and "multi" gives
			// "false".
			singleSelect = ((controlBehavior.indexOf("single") < 0) ? "false"
					: "true");
		}

		/**
		 * Debug form "name:handler class:behavior:singleSelect".
		 */
		public String toString() {
			StringBuffer buff = new StringBuffer(name).append(":").append(
					handler.getClass()).append(":").append(behavior).append(":")
					.append(singleSelect);
			return buff.toString();
		}
	}

	/**
	 * Handler given to every control that names no handler of its own; set at the start of each
	 * init run.
	 */
	private static IControlHandler m_standardHandler = null;
	/**
	 * System property holding the comma-separated list of control properties resources.
	 */
	private static String _controlHandlerPropName = "yfs.control.handler.files";
	/**
	 * Set only after a complete load, so a load that throws part way leaves it false and the next
	 * checkInit tries again.
	 */
	private static boolean isInitialized = false;

	/**
	 * Builds the controls from the configured files and replaces the cached maps; callers reach it
	 * through checkInit, which holds the class lock.
	 */
	private static synchronized void init() throws Exception {
		if (isInitialized)
			return;
		// Several resource paths may be listed, separated by commas; each is loaded from the
		// classpath relative to this class.
		String fileNames = YFSSystem.getProperty(_controlHandlerPropName);
		if (log.isDebugEnabled()) {
			log.debug("Entering OptionClassControls loader >");
			log.debug("Option class control properties file name (controls.properties) "
					+ _controlHandlerPropName + " :" + fileNames + "|");
		}
		// Without the property, one default resource at the classpath root is read.
		if (YFCObject.isVoid(fileNames)) {
			fileNames = "/controls.properties";			
		}
		ISelnoliaCache context = CacheFactory.getApplicationCache();

		m_standardHandler = (IControlHandler) OMWrapper
				.getObjectByName("com.selnolia.apps.configurator.main.BaseControlHandler");

		// Every published attribute, the marker included, is removed before rebuilding; the new
		// maps and the marker are set only after all files load, so a failure leaves the marker
		// absent and checkInit will call init again.
		context.removeAttribute("com.selnolia.apps.configurator.controlProps");
		context.removeAttribute("com.selnolia.apps.configurator.controlTime");
		context.removeAttribute("com.selnolia.apps.configurator.controlTypes");
		context.removeAttribute("com.selnolia.apps.configurator.controlNames");
		context.removeAttribute("com.selnolia.apps.configurator.controlPages");
		context
				.removeAttribute("com.selnolia.apps.configurator.controlPageMap");
		context
				.removeAttribute("com.selnolia.apps.configurator.controlBehaviors");
		context
		.removeAttribute("com.selnolia.apps.configurator.controlHandlers");

		HashMap<String,OptionClassControl> globalHandlerMap = new HashMap<String, OptionClassControls.OptionClassControl>();
		HashMap<String,HashMap<String,OptionClassControl>> orgHandlerMap = new HashMap<String, HashMap<String,OptionClassControl>>();
		HashMap<String,OptionClassControl> tempMap = null;
		// Files are read in listed order, so where two files give a control the same name in the
		// same target map, the later file's entry wins.
		StringTokenizer tokens = new StringTokenizer(fileNames, ",");
		while (tokens.hasMoreElements()) {
			String fileName = tokens.nextToken();
			fileName = fileName.trim();
			// A path with no matching resource yields a null stream, and Properties.load then
			// throws, failing the whole load.
			InputStream propsStream = OptionClassControls.class
					.getResourceAsStream(fileName);
			if (log.isDebugEnabled())
				log.debug("Input stream for filename: " + fileName + "  is : "
							+ propsStream);
			Properties props = new Properties();
			String controlClasses = null;
			props.load(propsStream);
			propsStream.close();
			
			// A file with no OrganizationCode adds to the global set; files sharing a code add to
			// one shared per-org map.
			String orgCode = props.getProperty("OrganizationCode");
			if (YFCObject.isVoid(orgCode)) {
				//dealing with global registrations
				tempMap = globalHandlerMap;
			} else {
				if (orgHandlerMap.containsKey(orgCode)) {
					tempMap = orgHandlerMap.get(orgCode);
				} else {
					tempMap = new HashMap<String, OptionClassControls.OptionClassControl>();
					orgHandlerMap.put(orgCode, tempMap);
				}
			}
		// "controls" lists keys, and each key prefixes its own properties; for example
		// controls=radio with radio.name=Radio and radio.behavior=single yields an entry named
		// "Radio" whose singleSelect is "true".
		if ((controlClasses = props.getProperty("controls")) != null) {
			StringTokenizer st = new StringTokenizer(controlClasses, ",");
			while (st.hasMoreElements()) {
				String controlClass = st.nextToken();
				String controlPage = props.getProperty(controlClass + ".jsp");
				String controlName = props
						.getProperty(controlClass + ".name");
				String controlBehavior = props.getProperty(controlClass
						+ ".behavior");
				String controlExtensionHandler = props.getProperty(controlClass
						+ ".handler");
				OptionClassControl occ = new OptionClassControl(controlName,
																controlBehavior,
																controlPage,
																controlExtensionHandler);
				// Entries are keyed by display name, not by the key in "controls", so two keys
				// with the same or a missing name keep only the last.
				tempMap.put(occ.name, occ);
			}
		}
		}
		// Each outer map goes from organization code to that organization's inner map or list, as
		// filled by updateMapsForOrg.
		HashMap controlMap = new HashMap();
		HashMap controlNames = new HashMap();
		HashMap controlPages = new HashMap();
		HashMap controlPageMap = new HashMap();
		HashMap controlBehaviors = new HashMap();
		HashMap controlHandlers = new HashMap();
		// The global set is always stored under "", which is the fallback every getter uses.
		updateMapsForOrg("",globalHandlerMap,controlMap,	controlNames,
				controlPages, controlPageMap, controlBehaviors,
				controlHandlers);
		
		Iterator<Map.Entry<String, HashMap<String, OptionClassControl>>> iter = orgHandlerMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, HashMap<String, OptionClassControl>> entry = iter.next();
			String organizationCode = entry.getKey();
			HashMap<String,OptionClassControl> orgOnlyHandlerMap = entry.getValue();
			// An organization whose files listed no controls gets no entry of its own and so
			// resolves to the global set.
			if (orgOnlyHandlerMap.size() <= 0)
				continue;//ignore it
			HashMap<String,OptionClassControl> overallOrgHandlerMap = new HashMap<String, OptionClassControls.OptionClassControl>();
			// Global entries go in first and org entries second, so an org control named like a
			// global one replaces it; with global {A, B} and org {B', C}, where B' shares B's
			// name, the result is {A, B', C}.
			overallOrgHandlerMap.putAll(globalHandlerMap);
			overallOrgHandlerMap.putAll(orgOnlyHandlerMap);
			updateMapsForOrg(organizationCode,overallOrgHandlerMap,controlMap,	controlNames,
					controlPages, controlPageMap, controlBehaviors,
					controlHandlers);
		}		
		// The outer maps are published only after every organization is processed.
		context.setAttribute("com.selnolia.apps.configurator.controlTypes",
				controlMap);
		context.setAttribute("com.selnolia.apps.configurator.controlNames",
				controlNames);
		context.setAttribute("com.selnolia.apps.configurator.controlPages",
				controlPages);
		context.setAttribute("com.selnolia.apps.configurator.controlPageMap",
				controlPageMap);
		context.setAttribute(
				"com.selnolia.apps.configurator.controlBehaviors",
				controlBehaviors);
		context.setAttribute(
				"com.selnolia.apps.configurator.controlHandlers",
				controlHandlers);
		// cache object signifying the successful initialization of the controls
		context.setAttribute("com.selnolia.apps.configurator.controlProps",
				new Long(0));
		// getString recurses into nested maps and lists to render the maps for debug output.
		if (log.isDebugEnabled()) {
			log.debug("controlMap contents:\n" + getString(controlMap));
			log.debug("controlNames contents:\n" + getString(controlNames));
			log.debug("controlPages contents:\n" + getString(controlPages));
			log.debug("controlPageMap contents:\n" + getString(controlPageMap));
			log.debug("controlBehaviors contents:\n"
					+ getString(controlBehaviors));
			log.debug("controlHandlers contents:\n"
					+ getString(controlHandlers));

			log.debug("Exiting OptionClassControls loader <");
		}
		// The flag is set last, after the marker, so it never stands true for a load that did not
		// finish.
		isInitialized = true;
	}


	/**
	 * Flattens one organization's controls into six structures and stores each in the matching
	 * outer map under organizationCode. The type map and the name list use the control name, while
	 * the page map, behaviors and handlers use the page as key, so two controls on the same page
	 * keep only the last one met. HashMap order is unspecified, so list order is too.
	 */
	private static void updateMapsForOrg(String organizationCode,
			HashMap<String,OptionClassControl> orgControlMap,
			HashMap superControlMap,
			HashMap superControlNames,
			HashMap superControlPages,
			HashMap superControlPageMap,
			HashMap superControlBehaviors,
			HashMap superControlHandlers
	) {
	HashMap controlMap = new HashMap();
	ArrayList controlNames = new ArrayList();
	ArrayList controlPages = new ArrayList();
	HashMap controlPageMap = new HashMap();
	HashMap controlBehaviors = new HashMap();
	HashMap controlHandlers = new HashMap();		
	Iterator<OptionClassControl> iter = orgControlMap.values().iterator();
	while (iter.hasNext()) {
		OptionClassControl control = iter.next();
		controlMap.put(control.name, control.singleSelect);
		controlNames.add(control.name);
		controlPages.add(control.page);
		controlPageMap.put(control.page, control.singleSelect);
		controlBehaviors.put(control.page, control.behavior);
		controlHandlers.put(control.page, control.handler);
	}
	
	superControlMap.put(organizationCode,controlMap);
	superControlNames.put(organizationCode,controlNames);
	superControlPages.put(organizationCode,controlPages);
	superControlPageMap.put(organizationCode,controlPageMap);
	superControlBehaviors.put(organizationCode,controlBehaviors);
	superControlHandlers.put(organizationCode,controlHandlers);
	}
	
	/**
	 * True when every named attribute is present in the application cache, and true for an empty
	 * array; the loop stops at the first missing one.
	 */
	private static boolean checkAttributes(String[] attributes) {
		boolean ret = true;
		ISelnoliaCache context = CacheFactory.getApplicationCache();

		for (int i = 0; i < attributes.length; i++) {
			if (context.getAttribute(attributes[i]) == null) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Fast path: once a load has completed no lock is taken. Otherwise the marker is tested again
	 * inside the lock, so threads that waited do not reload, and a checked failure from init is
	 * rethrown wrapped in YFCException.
	 */
	public static void checkInit() {
		String[] attributes = new String[] {
				"com.selnolia.apps.configurator.controlProps",
				"com.selnolia.apps.configurator.controlTypes",
				"com.selnolia.apps.configurator.controlNames",
				"com.selnolia.apps.configurator.controlPages",
				"com.selnolia.apps.configurator.controlPageMap",
				"com.selnolia.apps.configurator.controlBehaviors",
				"com.selnolia.apps.configurator.controlHandlers" };

		if (!isInitialized) {
			ISelnoliaCache context = CacheFactory.getApplicationCache();
			synchronized (OptionClassControls.class) {
				try {
					if (context
							.getAttribute("com.selnolia.apps.configurator.controlProps") == null) {
						init();
					}
				} catch (Exception ex) {
					throw new YFCException(ex);
				}
			}
		}
	}

	/**
	 * Looks up behaviors by page for the organization, or for the global set when the code is
	 * absent or null, and returns "" rather than null when the page has no entry.
	 */
	static public String getControlBehavior(String catalogOrgCode,
			String controlPage) {
		ISelnoliaCache context = CacheFactory.getApplicationCache();
		String ret = null;
		checkInit();
		HashMap map = (HashMap) context
				.getAttribute("com.selnolia.apps.configurator.controlBehaviors");
		map = (map.containsKey(catalogOrgCode)) ? (HashMap) map
				.get(catalogOrgCode) : (HashMap) map.get("");		
		ret = (String) map.get(controlPage);
		if (ret == null) {
			if (log.isVerboseEnabled())
				log.verbose("getBehavior(" + controlPage + ") returned null");
			ret = "";
		}
		return ret;
	}

	/**
	 * Looks up the handler map, which is keyed by page, and returns null when nothing matches.
	 */
	static public IControlHandler getControlHandler(String catalogOrgCode,
			String controlName) {
		ISelnoliaCache context = CacheFactory.getApplicationCache();
		IControlHandler ret = null;
		checkInit();
		HashMap map = (HashMap) context
				.getAttribute("com.selnolia.apps.configurator.controlHandlers");
		map = (map.containsKey(catalogOrgCode)) ? (HashMap) map
				.get(catalogOrgCode) : (HashMap) map.get("");
		ret = (IControlHandler) map.get(controlName);
		return ret;
	}

	/**
	 * Returns each distinct handler class once, keeping the first instance met in HashMap order;
	 * many controls may share the standard handler, which then appears a single time.
	 */
	static public Vector getControlHandlers(String catalogOrgCode) {
		ISelnoliaCache context = CacheFactory.getApplicationCache();
		Vector ret = null;
		checkInit();
		HashMap map = (HashMap) context
				.getAttribute("com.selnolia.apps.configurator.controlHandlers");
		map = (map.containsKey(catalogOrgCode)) ? (HashMap) map
				.get(catalogOrgCode) : (HashMap) map.get("");
		if (map != null) {
			HashMap addedMap = new HashMap();
			Iterator i = map.values().iterator();
			ret = new Vector();
			while (i.hasNext()) {
				IControlHandler handler = (IControlHandler) i.next();
				String className = handler.getClass().getName();
				if (!addedMap.containsKey(className)) {
					ret.add(handler);
					addedMap.put(className, handler);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the cached inner map itself, so changes a caller makes are seen by every other
	 * caller.
	 */
	static public HashMap getControlBehaviors(String catalogOrgCode) {
		ISelnoliaCache context = CacheFactory.getApplicationCache();
		checkInit();
		HashMap map = (HashMap) context
				.getAttribute("com.selnolia.apps.configurator.controlBehaviors");
		return (map.containsKey(catalogOrgCode))?(HashMap)map.get(catalogOrgCode):(HashMap)map.get("");
	}

	//Map (String controlName, String Boolean(value)) - multiselect or single select
	static public HashMap getControlMap(String catalogOrgCode) {
		// Values are the strings "true" or "false", keyed by control name.
		ISelnoliaCache context = CacheFactory.getApplicationCache();
		checkInit();
		HashMap map = (HashMap) context
				.getAttribute("com.selnolia.apps.configurator.controlTypes");
		return (map.containsKey(catalogOrgCode))?(HashMap)map.get(catalogOrgCode):(HashMap)map.get("");
	}

	/**
	 * Keyed by page, with the same "true"/"false" values as the control map.
	 */
	static public HashMap getControlPageMap(String catalogOrgCode) {
		ISelnoliaCache context = CacheFactory.getApplicationCache();
		checkInit();
		HashMap map = (HashMap) context
				.getAttribute("com.selnolia.apps.configurator.controlPageMap");
		return (map.containsKey(catalogOrgCode))?(HashMap)map.get(catalogOrgCode):(HashMap)map.get("");
	}

	/**
	 * The returned list is the shared cached list, in no fixed order.
	 */
	static public ArrayList getControlNames(String catalogOrgCode) {
		ISelnoliaCache context = CacheFactory.getApplicationCache();
		checkInit();
		HashMap map = (HashMap) context
				.getAttribute("com.selnolia.apps.configurator.controlNames");
		return (map.containsKey(catalogOrgCode))?(ArrayList)map.get(catalogOrgCode):(ArrayList)map.get("");
	}

	/**
	 * One entry per control, in the same order as getControlNames; controls with no page give "".
	 */
	static public ArrayList getControlJspPages(String catalogOrgCode) {
		ISelnoliaCache context = CacheFactory.getApplicationCache();
		checkInit();
		HashMap map = (HashMap) context
				.getAttribute("com.selnolia.apps.configurator.controlPages");
		return (map.containsKey(catalogOrgCode))?(ArrayList)map.get(catalogOrgCode):(ArrayList)map.get("");
	}

	/**
	 * Renders a map as " (key ->value, ...) " for debug logging; each pair is followed by ", ",
	 * the last one included.
	 */
	private static StringBuffer getString(Map aMap) {
		StringBuffer sbuf = new StringBuffer(" (");
		Iterator<Map.Entry> iter = aMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry anEntry = iter.next();
			Object key = anEntry.getKey();
			Object value = anEntry.getValue();
			if (key.getClass().isAssignableFrom(Map.class)) {
				sbuf.append(getString((Map) key)).append(" ->");
			} else
				if (key.getClass().isAssignableFrom(List.class)) {
					sbuf.append(getString((List) key)).append(" ->");
				} else {
					sbuf.append(key.toString()).append(" ->");
				}

			if (value.getClass().isAssignableFrom(Map.class)) {
				sbuf.append(getString((Map) key));
			} else
				if (value.getClass().isAssignableFrom(List.class)) {
					sbuf.append(getString((List) key));
				} else {
					sbuf.append(value.toString());
				}
			sbuf.append(", ");
		}

		sbuf.append(") ");
		return sbuf;
	}

	/**
	 * Renders a list as " {a, b, } " for debug logging.
	 */
	private static StringBuffer getString(List aList) {
		StringBuffer sbuf = new StringBuffer(" {");
		Iterator iter = aList.iterator();
		while (iter.hasNext()) {
			Object value = iter.next();
			if (value.getClass().isAssignableFrom(Map.class)) {
				sbuf.append(getString((Map) value));
			} else
				if (value.getClass().isAssignableFrom(List.class)) {
					sbuf.append(getString((List) value));
				} else {
					sbuf.append(value.toString());
				}
			sbuf.append(", ");
		}
		sbuf.append("} ");
		return sbuf;
	}


}
