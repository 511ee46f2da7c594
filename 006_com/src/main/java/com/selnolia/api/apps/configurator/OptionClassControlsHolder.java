/*
 * Gives one object that answers the same per-organization control lookups as OptionClassControls,
 * from the outer maps it read out of the application cache when built. getInstance runs checkInit
 * first so the maps exist, then the private constructor keeps references to them. Each lookup
 * takes the organization's inner map, or the "" global one when the code is absent. Because init
 * publishes new map objects on each run, a holder keeps the maps that were current when it was
 * created.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.caching.ISelnoliaCache;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class OptionClassControlsHolder {
	private static final YFCLogCategory log = YFCLogCategory.instance(OptionClassControlsHolder.class);
	/**
	 * Each field starts as an empty map but is overwritten in the constructor, and becomes null if
	 * its attribute is missing from the cache.
	 */
	private HashMap m_controlMap = new HashMap();
	  private HashMap m_controlNames = new HashMap();
	  private HashMap m_controlPages = new HashMap();
	  private HashMap m_controlPageMap = new HashMap();
	  private HashMap m_controlBehaviors = new HashMap();
	  private HashMap m_controlHandlers = new HashMap();
	
	private OptionClassControlsHolder() {
		ISelnoliaCache context = CacheFactory.getApplicationCache();
		m_controlMap = (HashMap)context.getAttribute("com.selnolia.apps.configurator.controlTypes");
		m_controlNames = (HashMap)context.getAttribute("com.selnolia.apps.configurator.controlNames");
		m_controlPages = (HashMap)context.getAttribute("com.selnolia.apps.configurator.controlPages");
		m_controlPageMap = (HashMap)context.getAttribute("com.selnolia.apps.configurator.controlPageMap");
		m_controlBehaviors = (HashMap)context.getAttribute("com.selnolia.apps.configurator.controlBehaviors");
		m_controlHandlers = (HashMap)context.getAttribute("com.selnolia.apps.configurator.controlHandlers");
	}
	
	/**
	 * Substring test on the behavior text: with "single,required", the behavior "required" gives
	 * true. An empty behavior gives true, since indexOf("") is 0.
	 */
	public boolean hasBehavior(IPresOptionClassBean ocb, String behavior) {
		String controlName = ocb.getControlName();
		String behaviors = getControlBehavior(ocb.getCatalogOrgCode(), controlName);
		boolean ret = false;
		if (behaviors != null) {
			if (behaviors.indexOf(behavior) >= 0) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Never returns null; "" is returned when the control is null, the behaviors map is missing or
	 * the control has no entry. The inner map is keyed by page.
	 */
	public String getControlBehavior(String catalogOrgCode,String control) {
		String ret = null;
		if (control == null) {
			log.error("control passed to getControlBehavior is null");
		} else {
			if (m_controlBehaviors == null) {
				log.error("control behaviors map is not initialized correctly.");
			} else {
				HashMap controlBehaviors = m_controlBehaviors.containsKey(catalogOrgCode)?(HashMap)m_controlBehaviors.get(catalogOrgCode):(HashMap)m_controlBehaviors.get("");				
				ret = (String)controlBehaviors.get(control);
			}
		}
		if (ret == null) {
			if (log.isVerboseEnabled())
				log.verbose("getBehavior("+control+") returned null");
			ret = "";
		}
		return ret;
	}

	/**
	 * Returns null when the selected map has no handler under that key.
	 */
	public IControlHandler getControlHandler(String catalogOrgCode,String control) {
		IControlHandler ret = null;
		HashMap controlHandlers = m_controlHandlers.containsKey(catalogOrgCode)?(HashMap)m_controlHandlers.get(catalogOrgCode):(HashMap)m_controlHandlers.get("");
		ret = (IControlHandler)controlHandlers.get(control);
		return ret;
	}

	/**
	 * Deduplicates by handler class name, keeping the first instance in HashMap order, and always
	 * returns a Vector, empty when there are no handlers.
	 */
	public Vector getControlHandlers(String catalogOrgCode) {
		Vector ret = null;
		HashMap addedMap = new HashMap();
		HashMap controlHandlers = m_controlHandlers.containsKey(catalogOrgCode)?(HashMap)m_controlHandlers.get(catalogOrgCode):(HashMap)m_controlHandlers.get("");
			Iterator i = controlHandlers.values().iterator();
			ret = new Vector();			
			while(i.hasNext()) {
				IControlHandler handler = (IControlHandler)i.next();
				String className = handler.getClass().getName();
				if (!addedMap.containsKey(className)) {
					ret.add(handler);
					addedMap.put(className,handler);
				}
			}
		return ret;
	}

	/**
	 * These getters return the shared cached inner objects, not copies.
	 */
	public HashMap getControlBehaviors(String catalogOrgCode) {
		return (m_controlBehaviors.containsKey(catalogOrgCode)) ? (HashMap) m_controlBehaviors.get(catalogOrgCode) : (HashMap) m_controlBehaviors.get("");
	}

	public HashMap getControlMap(String catalogOrgCode) {
		return (m_controlMap.containsKey(catalogOrgCode)) ? (HashMap) m_controlMap.get(catalogOrgCode) : (HashMap) m_controlMap.get("");
	}
	
	public HashMap getControlPageMap(String catalogOrgCode) {
		return (m_controlPageMap.containsKey(catalogOrgCode)) ? (HashMap) m_controlPageMap.get(catalogOrgCode) : (HashMap) m_controlPageMap.get("");
	}

	public ArrayList getControlNames(String catalogOrgCode) {
		return (m_controlNames.containsKey(catalogOrgCode)) ? (ArrayList) m_controlNames.get(catalogOrgCode) : (ArrayList) m_controlNames.get("");
	}

	public ArrayList getControlJspPages(String catalogOrgCode) {
		return (m_controlPages.containsKey(catalogOrgCode)) ? (ArrayList) m_controlPages.get(catalogOrgCode) : (ArrayList) m_controlPages.get("");		
	}

	/**
	 * checkInit has to come first, or the constructor could read missing attributes and leave null
	 * fields.
	 */
	public static OptionClassControlsHolder getInstance() {
		OptionClassControls.checkInit();
		return new OptionClassControlsHolder();
	}	
}
