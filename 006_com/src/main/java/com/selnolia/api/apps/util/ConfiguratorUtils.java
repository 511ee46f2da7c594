/*
 * Static helpers for the configurator: converting between line item containers and configuration
 * XML, reading Property elements into state entries and writing them back out, loading entries
 * into a rules-engine state, and assembling the extra parameter values for pricing and entitlement
 * cache keys. getPropertyList splits properties into "parent" and "external" lists,
 * buildInputPropertiesXML turns that same map back into a document, and getNodeType maps the
 * numeric type codes back to names.
 */
package com.selnolia.api.apps.util;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfiguratorXMLValidator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.OptionClassControlsHolder;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.ConfigStateEntry;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.selnolia.appservices.rulesEngine.ListType;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ConfiguratorUtils {
	
	private static final YFCLogCategory log = YFCLogCategory.instance(ConfiguratorUtils.class);
	
	/**
	 * Shared singleton fetched once at class load; isDynamicItem reads control behaviors from it.
	 */
	private static OptionClassControlsHolder m_holder = OptionClassControlsHolder.getInstance();
	
    public static final String _enableCamelCaseOutput = "yfs.enableCamelCaseOutputForProductConfiguratorAPIs";
    /**
     * Stays title case unless, when the class loads, the system property named by
     * _enableCamelCaseOutput equals "Y"; in that case it becomes camel case.
     */
    public static ResponseXMLConstants.Option responseOption = ResponseXMLConstants.Option.TITLECASE;

    /** The list of user parameters names for pricing and entitlement caching */
    private static List<String> paramForCacheList = null;
    
    static {
        if(YFCUtils.equals("Y", YFSSystem.getProperty(_enableCamelCaseOutput))) {
            responseOption = ResponseXMLConstants.Option.CAMELCASE;
        }
    }

    
	public static YFCDocument convertLineItemContainerToXML(ILineItemContainer lineItemContainer){
		YFCDocument configurationXML = null;
		try {
			// The helper class is found by name and its static method is invoked reflectively with
			// a null target, so there is no compile-time dependency on it; any lookup or
			// invocation failure is logged and rethrown wrapped in YFCException.
			Class yicUtilsClass = Class.forName("com.pelmevel.yic.util.YICUtils");
			Method aMethod = yicUtilsClass.getMethod("convertLineItemContainerToXML", new Class[] { ILineItemContainer.class }); 
			configurationXML = (YFCDocument) aMethod.invoke(null, new Object[]{lineItemContainer});
			return configurationXML;
		} catch (NoSuchMethodException | SecurityException | ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			log.error("Caught exception while converting line item container to XML", e);
			throw new YFCException(e);
		}
		
	}

	
	public static ILineItemContainer convertXMLToLineItemContainer(YFCElement configurationXML) {
		
		ILineItemContainer configuration = null;
		// The parser implementation comes from OMWrapper; parse errors are logged and rethrown as
		// YFCException, so callers never see ConfiguredItemException.
		IConfiguredItem subConfigParser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
		try {
			configuration = subConfigParser.parse(configurationXML);
			return configuration;
		} catch (ConfiguredItemException e) {
			log.error("Caught exception while converting XML to line item container", e);
			throw new YFCException(e);
		}
	}
	
	
	/**
	 * Reads each Property child of propertyElem into a state entry and files it under "parent" or
	 * "external"; children with other tags are ignored. For a void element the map comes back
	 * empty rather than holding two empty lists.
	 */
	public static Map<String, List> getPropertyList(YFCElement propertyElem, IConfiguratorXMLValidator aConfiguratorXMLValidator) {
		String name;
		String path;
		String typeString;
		String valueString;
		boolean isExternal;

		IProperty prop;
		IStateEntry se;

		ArrayList parentPropertyPoolList = new ArrayList();
		ArrayList externalPropertyList = new ArrayList();
		Map<String, List> inputPropertiesMap = new HashMap<String, List>(2);			

		if(!YFCObject.isVoid(propertyElem))
		{
			YFCIterable<YFCElement> iter = propertyElem.getChildren();
			while(iter.hasNext()) {				
				YFCElement child = iter.next();
				
				if(YFCObject.equals(child.getTagName(), "Property")) {
					name = child.getAttribute("Name");
					path = child.getAttribute("Path");
					typeString = child.getAttribute("Type");
					valueString = child.getAttribute("Value");										
					// External defaults to false, and only external properties go through
					// validateInputProperties.
					isExternal = child.getBooleanAttribute("External", false);
					
					if(isExternal)
						aConfiguratorXMLValidator.validateInputProperties(path, name, typeString);


					// Property type codes match those in getNodeType
					prop = null;
					// Type names match ignoring case; the third ConfigProperty argument is the
					// numeric type code that getNodeType maps back to a name.
					if (typeString.equalsIgnoreCase("String")) 
					{
						prop = new ConfigProperty(name, new String(valueString), 0);
					} 
					else if (typeString.equalsIgnoreCase("Double")) 
					{
						// The wrapper constructors parse the value, so a non-numeric value for
						// Double, Integer or Date throws NumberFormatException.
						prop = new ConfigProperty(name, new Double(valueString), 1);
					} 
					else if (typeString.equalsIgnoreCase("List")) 
					{
						// Undoes escaping in list values: a backslash followed by n becomes a
						// newline, and then a doubled backslash becomes a single one.
						valueString = valueString.replace("\\n", "\n");
						valueString = valueString.replace("\\\\", "\\");
						prop = new ConfigProperty(name, new ListType(name, valueString), 2);
					} 
					else if (typeString.equalsIgnoreCase("Integer")) 
					{
						prop = new ConfigProperty(name, new Integer(valueString), 3);
					}
					else if (typeString.equalsIgnoreCase("Date")) 
					{
						// Dates are carried as a Long value with code 6.
						prop = new ConfigProperty(name, new Long(valueString), 6);
					} 
					else {
						aConfiguratorXMLValidator.handleInvalidInputPropertyType(typeString);
					}


					se = new com.selnolia.apps.configurator.main.ConfigStateEntry(path, prop);
					if(isExternal) {
						externalPropertyList.add(se);
						if (log.isVerboseEnabled())
							log.verbose("External input properties... path: " + se.getPath() + ", name: "
									+ se.getProperty().getName() + ", type: " + getNodeType(se.getProperty().getType()) + ", value: "
									+ se.getProperty().getValue());
					}
					else {
						parentPropertyPoolList.add(se);
					}
				}
			}
			inputPropertiesMap.put("parent", parentPropertyPoolList);
			inputPropertiesMap.put("external", externalPropertyList);
		}
		return inputPropertiesMap;
	}

	
	/**
	 * Writes one Property element for each entry whose value is non-null, setting External="Y" for
	 * entries under the "external" key. All element and attribute names use title case regardless
	 * of responseOption. A null or empty map gives null rather than an empty document.
	 */
	public static YFCDocument buildInputPropertiesXML(Map<String, List> inputPropertiesMap) {
		YFCDocument doc = null;
		if (inputPropertiesMap != null && inputPropertiesMap.size() > 0) {
			doc = YFCDocument.createDocument(ResponseXMLConstants.INPUTPROPERTIES.getValue(ResponseXMLConstants.Option.TITLECASE));
			// Elements follow the map's key order, which the HashMap returned by getPropertyList
			// does not fix.
			for (Iterator<String> itr = inputPropertiesMap.keySet().iterator(); itr.hasNext();) {
				String key = itr.next();
				List aInputProperties = inputPropertiesMap.get(key);
				for (Iterator iterator = aInputProperties.iterator(); iterator.hasNext();) {
					IStateEntry se = (IStateEntry) iterator.next();
					IProperty prop = se.getProperty();
					if (prop.getValue() != null) {
						YFCElement propNode = doc.createElement(ResponseXMLConstants.PROPERTY.getValue(ResponseXMLConstants.Option.TITLECASE));
						propNode.setAttribute(ResponseXMLConstants.NAME.getValue(ResponseXMLConstants.Option.TITLECASE), prop.getName());
						propNode.setAttribute(ResponseXMLConstants.PATH.getValue(ResponseXMLConstants.Option.TITLECASE), se.getPath());
						propNode.setAttribute(ResponseXMLConstants.TYPE.getValue(ResponseXMLConstants.Option.TITLECASE), getNodeType(prop.getType()));
						propNode.setAttribute(ResponseXMLConstants.VALUE.getValue(ResponseXMLConstants.Option.TITLECASE), prop.getValue().toString());
						if (key.equalsIgnoreCase("external")) {
							propNode.setAttribute(ResponseXMLConstants.EXTERNAL.getValue(ResponseXMLConstants.Option.TITLECASE), "Y");
						}
						doc.getDocumentElement().appendChild(propNode);
					}
				}
			}
		}
		return doc;
	}

	
	/**
	 * Codes 0 to 4 and 6 have names; 5 and any other code give null. getPropertyList assigns every
	 * mapped code except 4.
	 */
	public static String getNodeType(int type) {
		switch (type) {
		case 0:
			return "String";
		case 1:
			return "Double";
		case 2:
			return "List";
		case 3:
			return "Integer";
		case 4:
			return "Long";
		case 6:
			return "Date";
		}
		return null;
	}
	
	
	/**
	 * Returns true only when the item's parent in the model is an option class whose control
	 * behavior string, for the model's catalog organization, contains "static_". Any other parent,
	 * a null parent or a ConfiguratorException gives false.
	 */
	public static boolean isDynamicItem(IModelBean model, IItemBean item)
	{
		int id = item.getId();
		boolean ret = false;

		try {
			IPresItemBean parent = model.getParentObject(id);
			if (parent != null && parent instanceof IOptionClassBean) {
				IOptionClassBean ocb = (IOptionClassBean) parent;
				String name = ocb.getControlName();
				String behaviors = m_holder.getControlBehavior(model.getCatalogOrgCode(), name);
				if (behaviors.indexOf("static_") >= 0)
					ret = true;
			}
		} catch (ConfiguratorException ex) {
			// This shouldn't happen
        	log.error("unknown error", ex);
		}
		return ret;
	}

	
	public static IState buildState(List parentProps)	{
		IState ret = null;

		if (parentProps != null && parentProps.size() > 0) {
			// The IState is created by name through OMWrapper only when there is at least one
			// entry, so null or empty input returns null.
			ret = (IState) OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IState");
			for (Iterator iter = parentProps.iterator(); iter.hasNext();) {
				IStateEntry aStateEntry = (IStateEntry) iter.next();
				// Each entry is added with its own path and property, with the third argument
				// always 1.
				ret.add(aStateEntry.getPath(), aStateEntry.getProperty(), 1);
			}
		}
		return ret;
	}

	
	public static ResponseXMLConstants.Option getResponseOption() {
	    return responseOption;
    }
	
	public static List<String> getParamNamesClientCacheKey()  {
		
		// The list is built on the first call from the comma-separated system property, with each
		// name trimmed, and is kept for every later call. A void property gives an empty list, not
		// null; e.g. " region , tier" gives ["region", "tier"].
		if (paramForCacheList == null) {
			paramForCacheList = new ArrayList<String>();
		    String value = YFSSystem.getProperty("sic.priceandentitlement.cache.additional.param.name");
		    if (!YFCCommon.isVoid(value)){
		    	 StringTokenizer tokens = new StringTokenizer(value, ",");
		    	 while (tokens.hasMoreElements()) {
		    		 String paramName = tokens.nextToken();
		    		 paramName = paramName.trim();
		    		 paramForCacheList.add(paramName );
		    		 if (log.isVerboseEnabled())
		    			 log.verbose("Adding user param for pricing and entitlement cache: " + paramName );
		    	 }
		    }
		    if (log.isVerboseEnabled())
		    	log.verbose("user param list for pricing and entitlement caching is: " + paramForCacheList );
		}
	    
		return paramForCacheList;
	    
	}

	/**
	 * Returns one value per name in paramNames order, using "" where clientParams has no value, so
	 * the list lines up by index with the names; e.g. names [region, tier] with {region=EU} give
	 * [EU, ""]. A null argument returns null.
	 */
	public static List<String> getClientCacheParameters(List<String> paramNames, HashMap clientParams)  {
		List<String> attrValues = null;
		
		if (paramNames != null && clientParams != null) {
			attrValues = new ArrayList<String>();
			for (Iterator<String> iter = paramNames.iterator();iter.hasNext(); ) {
				String name = iter.next();
				String value = (clientParams.get(name) == null ? "": (String) clientParams.get(name));
				attrValues.add(value);
			}
		}
		return attrValues;
	}
	
}
