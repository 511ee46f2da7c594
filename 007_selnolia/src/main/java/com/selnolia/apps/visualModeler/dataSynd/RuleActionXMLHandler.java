/*
 * Writes one rule action as an ACTION element with per-locale MESSAGE texts and rebuilds actions
 * from such elements. importXML chooses a reader by export format version. Version 2 and later
 * read every attribute, create the action, import localized messages, and then pass each
 * ACTIONITEM child to ActionItemXMLHandler with the new action's id. Version 1 maps a rule's
 * single action from its TYPE and creates it without localization or items. Localized messages are
 * stored by loading the created action per locale and updating it, so create must come first.
 */
package com.selnolia.apps.visualModeler.dataSynd;

import com.selnolia.api.apps.visualModeler.IBizRuleAction;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.bean.simple.RuleActionAllBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleActionXMLHandler {
	private static final Logger log = Logger.getLogger(RuleActionXMLHandler.class);
	
	public static Element serializeToXML(Document doc, Element parent, IBizRuleAction ruleAction,
			HashMap hmAllLocalesRuleAction) throws ICCException {
		if (ruleAction == null) {
			// A null action adds nothing and returns null, so callers must check the result.
			return null;
		}
		
		Element elem = null;
			
		elem = doc.createElement("ACTION");
		Long ltemp = ruleAction.getActionType();
		if(ltemp != null) {
			elem.setAttribute("TYPE", ruleAction.getActionType().toString());
		}
		ltemp = ruleAction.getActionMessageType();
		if(ltemp != null) {
			elem.setAttribute("MSGTYPE", ltemp.toString());
		}
		elem.setAttribute("FORMULA", ruleAction.getActionFormula());
		elem.setAttribute("PROPNAME", ruleAction.getPropName());
		elem.setAttribute("PROPVALUE", ruleAction.getPropValue());
		ltemp = ruleAction.getSequenceNumber();
		// SEQ is written unconditionally, unlike TYPE and MSGTYPE, which are skipped when null.
		elem.setAttribute("SEQ", ltemp.toString());
		
		parent.appendChild(elem);
		
		Element locales = doc.createElement("LOCALES");
		elem.appendChild(locales);
		
		// The map is keyed by action id and holds a list of RuleActionAllBean, one per locale;
		// with no entry, LOCALES stays empty but the element is still returned.
		ArrayList arrActions = (ArrayList)  hmAllLocalesRuleAction.get(ruleAction.getId());
		if(arrActions != null) {
			Iterator iter = arrActions.iterator();
			while(iter.hasNext()) {
				RuleActionAllBean ruleBean = (RuleActionAllBean)iter.next();
				// Only locales with a message get a LOCALE, so beans for en with text and de
				// without produce one LOCALE.
				if(dataSyndUtil.exist(ruleBean.getMessage())) {					
					Element locale = doc.createElement("LOCALE");
					locale.setAttribute("xml:lang", dataSyndUtil.javaLangToXMLlang(ruleBean.getLocale()));
					locales.appendChild(locale);
					
					Element localeName = doc.createElement("MESSAGE");
					XMLUtils.setTextValue(localeName, ruleBean.getMessage());
					locale.appendChild(localeName);
				}
			}
			return elem;
		} 
		return elem;
	}
	public static IBizRuleAction importXML(Element elem, Long ruleId, int version) throws ICCException {
		
		IBizRuleAction ruleAction = null;
		// Versions below 1 match neither branch and return null without creating anything.
		if(version >1) {
			ruleAction = importVersion2Actions(elem, ruleId,version);
		} else if(version == 1) { // One Action per Rule
			ruleAction = importVersion1Actions(elem, ruleId);
		}
		return ruleAction;
	}	
	
	private static IBizRuleAction importVersion2Actions(Element elem, Long ruleId, int version) throws ICCException {
		
		IBizRuleAction ruleAction = (IBizRuleAction)OMWrapper.getObject(IBizRuleAction.class);
		ruleAction.setRuleKey(ruleId);
		// TYPE is required, because an empty attribute makes new Long throw NumberFormatException,
		// which is not caught here; the attributes read below are optional and left unset when
		// empty.
		Long actionType = new Long(elem.getAttribute("TYPE"));
		ruleAction.setActionType(actionType);
		
		String temp = elem.getAttribute("MSGTYPE");
		if(dataSyndUtil.exist(temp)) {
			ruleAction.setActionMessageType(new Long(temp));
		}
		
		temp = elem.getAttribute("FORMULA");
		if(dataSyndUtil.exist(temp)) {
			ruleAction.setActionFormula(temp);
		}
		
		temp = elem.getAttribute("PROPNAME");
		if(dataSyndUtil.exist(temp)) {
			ruleAction.setPropName(temp);
		}
		
		temp = elem.getAttribute("PROPVALUE");
		if(dataSyndUtil.exist(temp)) {
			ruleAction.setPropValue(temp);
		}
		
		temp = elem.getAttribute("SEQ");
		if(dataSyndUtil.exist(temp)) {
			ruleAction.setSequenceNumber(new Long(temp));
		}
		
		try {
			ruleAction.create();
		} catch (ICCException e) {
			log.error(e.getMessage());
			// A failed create returns null and skips localization and action items, which both use
			// the action's id.
			return null;	
		}
		
		importLocalizationData(elem, ruleAction);
		
		// Each direct ACTIONITEM child is imported under the new action id, in document order.
		List actionItemList = XMLUtils.getDirectChildElementsByTagName(elem, "ACTIONITEM");
		int size = actionItemList.size();
		for(int i = 0; i < size; i++) {
			Element itemElem = (Element)actionItemList.get(i);
			ActionItemXMLHandler.importXML(itemElem, ruleAction.getId(), version);
		}
		return ruleAction;
	}
	
	private static IBizRuleAction importVersion1Actions(Element elem, Long ruleId) throws ICCException {
		
		IBizRuleAction ruleAction = (IBizRuleAction)OMWrapper.getObject(IBizRuleAction.class);
		ruleAction.setRuleKey(ruleId);
		Long actionType = new Long(elem.getAttribute("TYPE"));
		
		// Types 0 and 2 both become action type 0 with the element's MESSAGE and MSGTYPE, and type
		// 1 becomes a formula action; any other value matches no case, and the action is created
		// with only its rule key set.
		int ruleType = actionType.intValue();
		switch (ruleType) {
		case 0:
		case 2:
			//original Alert rule has Type of 0
			ruleAction.setActionType(new Long(0));
			ruleAction.setMessage(elem.getAttribute("MESSAGE"));
			// MSGTYPE is needed for alert actions, because an empty value makes new Long throw
			// NumberFormatException.
			ruleAction.setActionMessageType(new Long(elem.getAttribute("MSGTYPE")));
			ruleAction.setSequenceNumber(new Long(0));
			break;
		
		case 1:
			// original formula rule has type of 1
			ruleAction.setActionType(new Long(1));
			ruleAction.setActionFormula(elem.getAttribute("FORMULA"));
			ruleAction.setSequenceNumber(new Long(0));			
			break;
		}
		
		try {
			ruleAction.create();
		} catch (ICCException e) {
			log.error(e.getMessage());
			return null;	
		}
		
		return ruleAction;
	}
	
	private static void importLocalizationData(Element propElem, IBizRuleAction mainAction) 
	                                                           throws ICCException{
		
		Element localsElem = XMLUtils.getElementNamed(propElem, "LOCALES");
		HashSet<String> xmlLocales = new HashSet<String>();
		String defaultMessage = "";
		
		if(localsElem != null) {
			List nodelist = XMLUtils.getDirectChildElementsByTagName(localsElem, "LOCALE");
			int size = nodelist.size();
			for(int i=0; i < size; i++){
				Element local = (Element)nodelist.get(i);
				String lang = local.getAttribute("xml:lang");
				
				// convert lang to java locale
				lang = dataSyndUtil.xmlLangToJavaLang(lang);                      
				if(dataSyndUtil.isLangSupported(lang)){
					IBizRuleAction action = 
						(IBizRuleAction)OMWrapper.getObject(IBizRuleAction.class);				
					Element localeData = XMLUtils.getElementNamed(local, "MESSAGE");
					String msg = XMLUtils.getElementText(localeData);
					if(dataSyndUtil.exist(msg)) {
						action.setLocaleName(lang);
						action.load(mainAction.getId());
						action.setMessage(msg);
						try{
							action.update();
							// defaultMessage and xmlLocales change only after a successful update,
							// so a locale that failed is filled by the fallback loop with the last
							// message that did succeed.
							defaultMessage = msg;
							xmlLocales.add(lang);
						} catch(ICCException e) {
							log.error(e.getMessage());
						}
					}				    
				}
			}
		}
		// This fallback runs whether or not LOCALES exists, but with no stored message
		// defaultMessage stays empty and nothing is updated. For example, with supported locales
		// {en, fr, ja} and messages for en and fr, ja gets fr's message.
		HashSet supportedLocales = dataSyndUtil.getSupportedLocale();
		Iterator iterator = supportedLocales.iterator();
		String locale = null;
		while (iterator.hasNext()) {
			locale = (String) iterator.next();
			if(!xmlLocales.contains(locale)) {
				if(dataSyndUtil.exist(defaultMessage)){
					IBizRuleAction action = 
						(IBizRuleAction)OMWrapper.getObject(IBizRuleAction.class);
					action.setLocaleName(locale);
					action.load(mainAction.getId());
					action.setMessage(defaultMessage);
					try {
						action.update();
					} catch(ICCException e) {
						log.error(e.getMessage());
					}
				}
			}
		}
	}
}
