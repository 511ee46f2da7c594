package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.appservices.rulesEngine.ListType;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Map;

/**
 * This class represents the setting of nested properties.
 */
public class NestedProperties {
	private IItemBean m_curItem = null;
	private String m_pathPrefix = null;

	/**
	* For setting properties from nested xml property tag.
	*/
	public NestedProperties (IItemBean curItem) {
		m_curItem = curItem;
		// Every property path gets the item's full name and a dot prepended, so "p.x" on item "a"
		// is stored under "a.p".
		m_pathPrefix = curItem.getFullName()+".";
	}

	/**
	 * Set the properties from the xml
	 */
	public void parse(String xml,ConfigState state) {
		YFCDocument doc = YFCDocument.getDocumentFor(xml);

		parse(doc.getDocumentElement(),state);
	}

    private String getAttribute(Map<String,String> aMap,String aAttr){
        String result = aMap.get(aAttr);
        if((null != result)&&(0 != result.length())){
            return result;
        }else{
            return null;
        }
    }

	/*
	* This method is code to handle property tag.
	*
	*/
	private void handleProperty(YFCElement node,ConfigState state) {
		String rootName = node.getNodeName();
		if (rootName != null  && rootName.equals("property")) {
            Map<String,String> attributes = node.getAttributes();
            String propertyPathName = getAttribute(attributes,"name");
            String propertyName = null;
            String type = getAttribute(attributes,"type");
            String value = getAttribute(attributes,"value");
			ConfigProperty newProp = null;

            // The last dot splits the path from the property name. A name without a dot leaves
            // propertyName null and keeps the whole name as the path.
            int idx = propertyPathName.lastIndexOf('.');
            if(idx >= 0){
                propertyName = propertyPathName.substring(idx+1);
                propertyPathName = propertyPathName.substring(0,idx);
            }

			// Missing name or type attributes come back null from getAttribute and are
			// dereferenced directly. An unknown type creates no property. The numeric codes are 0
			// string, 3 int, 1 numeric, 6 date and 2 list.
			if ( type.equals("string")) {
				newProp = new ConfigProperty(propertyName, value, 0);
				newProp.setScope("global");
			}
			else if ( type.equals("int")) {
				newProp = new ConfigProperty(propertyName,new Integer(value),3);
				newProp.setScope("global");
			}
			else if ( type.equals("numeric") ) {
				newProp = new ConfigProperty(propertyName,new Double(value),1);
				newProp.setScope("global");
			}
			else if ( type.equals("date") ) {
				newProp = new ConfigProperty(propertyName,new Long(value),6);
				newProp.setScope("global");
			}
			else if ( type.equals("list") ) {
				ListType aList = new ListType("dummy",value);
				newProp = new ConfigProperty(propertyName,aList,2);
				newProp.setScope("global");
			}
			if (newProp != null) {
				// Properties are added as transient and with the current item's quantity.
				int q = m_curItem.getQuantity();
				newProp.setTransient();
				state.add(m_pathPrefix+propertyPathName,newProp,q);
			}
		}
	}

	private void parse(YFCElement root,ConfigState state) {
		// this will value nested tags
		// ex.
		// <configuration>
		//	<properties>
		//		<property name="prop1" value="value1" type="string"/>
		//		<property name="prop2.subprop1" value="value2" type="int"/>
		//	</properties>
		// </configuration>
		//
		// Lets assume that item is named a so keys will be a.prop1 and a.prop2
        YFCElement childElem = root.getFirstChildElement();
        while(childElem != null){
			handleProperty(childElem,state);
            childElem=childElem.getNextSiblingElement();
		}
	}
}
