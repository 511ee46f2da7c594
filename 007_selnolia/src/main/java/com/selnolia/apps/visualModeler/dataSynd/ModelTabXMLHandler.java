/*
 * Writes model tabs into a DOM tree and rebuilds them from it, including each tab's ordered item
 * list and its per-language tab names and guiding texts. serializeToXML emits one MODELTAB per
 * tab, holding a LOCALES block from prepareLocalizedData followed by one ITEM per assigned item.
 * importXML reads the same shape back: it creates each tab under a parent model, attaches items
 * found by name under that model's root item, and calls importLocalizationData before the final
 * update. Import needs create to have run first, so the tab has an id when items and locales refer
 * to it.
 */
package com.selnolia.apps.visualModeler.dataSynd;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModelTab;
import com.selnolia.api.apps.visualModeler.IBizModelTabItem;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelTabXMLHandler {
	private static final Logger log = Logger.getLogger(ModelTabXMLHandler.class);
	
	public static Element serializeToXML(Document doc, Element parent, ArrayList modelTabs,
                                       HashSet supportedLangSet) throws ICCException {
		// An empty list adds nothing and returns the caller's parent rather than a MODELTABS
		// element, so the return value does not show whether any tabs were written.
		if (modelTabs.size() == 0) {
			return parent;
		}
		Element TabsElem = doc.createElement("MODELTABS");
		parent.appendChild(TabsElem);
		
		Iterator i = modelTabs.iterator();
		while (i.hasNext()) {
			IBizModelTab mt = (IBizModelTab)i.next();
			Element tabElem = doc.createElement("MODELTAB");
			TabsElem.appendChild(tabElem);
			tabElem.setAttribute("SEQ",mt.getSequenceNumber().toString());
			
            // Locale data is added before the ITEM children, so each MODELTAB holds LOCALES first
            // and then its items in the order getAssignedModelTabItems returns them.
            prepareLocalizedData(doc, tabElem, mt, supportedLangSet);
			
			Iterator tabItems = mt.getAssignedModelTabItems().iterator();
			while (tabItems.hasNext()) {
				IBizModelTabItem mtitem = (IBizModelTabItem)tabItems.next();
				Element itemElem = doc.createElement("ITEM");
				tabElem.appendChild(itemElem);
				itemElem.setAttribute("NAME", mtitem.getName());
				itemElem.setAttribute("SEQ", mtitem.getSequenceNumber().toString());
			}
		}
		return TabsElem;
	}
	
	public static void importXML(Element elem, Long parentId) throws ICCException {
		Node node = null;
		String stemp;
		String tagName;
		IBizModelTab mt;
		
		// Item names in the XML are resolved against the children of this root item, so the model
		// must already hold its items before its tabs are imported.
		IBizItem rootItem = (IBizItem)OMWrapper.getObject(IBizItem.class, parentId);
		
		NodeList tabElems = elem.getChildNodes();
		int noOfTab = tabElems.getLength();
		for (int i = 0; i < noOfTab; i++) { 
			node = tabElems.item(i);
			tagName = node.getNodeName();
			// MODELTAB is matched ignoring case, while ITEM below must match exactly; text nodes
			// and other children are skipped.
			if(tagName.equalsIgnoreCase("MODELTAB")){
				Element tabElem = (Element)node;
				stemp = tabElem.getAttribute( "SEQ");
				mt = (IBizModelTab)OMWrapper.getObject(IBizModelTab.class);
				// The DOM returns an empty string for a missing SEQ, and new Long then throws
				// NumberFormatException, which is not caught here and ends the whole import.
				mt.setSequenceNumber(new Long(stemp));					
				mt.setModelId(parentId);
				// The tab starts with the fixed name "import"; the per-language names are written
				// afterwards by importLocalizationData.
				mt.setTabName("import");
				try {
					mt.create();
				} catch (ICCException e) {
					log.error(e.getMessage());
					// A tab that fails to create is logged and skipped together with all its items
					// and locales, and the loop moves on to the next MODELTAB.
					continue;
				}	
				
				NodeList assgItems = tabElem.getChildNodes();
				int noOfassgItem = assgItems.getLength();
				
				// Add the referenced ModelTabItems
				for (int itemCnt = 0; itemCnt < noOfassgItem; itemCnt++) { 
					node = assgItems.item(itemCnt);
					tagName = node.getNodeName();
					if(tagName.equals("ITEM")){
						Element itemElem = (Element)node;
						String itemName = itemElem.getAttribute("NAME");
						IBizItem item = (IBizItem)rootItem.findChildItemByName(itemName);
						// An unknown item name drops only that item; the tab and its other items
						// still import.
						if (item == null) {
							log.error("Failed to import model tab item: " + itemName + ". Item name not found.");
						} else {
							stemp = itemElem.getAttribute( "SEQ");
							IBizModelTabItem mtItem = (IBizModelTabItem)OMWrapper.getObject(IBizModelTabItem.class);
							mtItem.setItemId(item.getId());
							mtItem.setSequenceNumber(new Long(stemp));
							// This uses the id the tab received from create above.
							mtItem.setModelTabId(mt.getId());
							mt.addModelTabItem(mtItem);
						}
					}
				}
				
				// import the localization if any then update it.
				importLocalizationData(tabElem, mt);
				try {
					// The update runs after the items and locales are attached; a failure here is
					// only logged.
					mt.update();
				} catch (ICCException e) {
					log.error(e.getMessage());
				}
			}
		}
		
	}
	
	private static void prepareLocalizedData(Document doc, Element tabElem, IBizModelTab mt, 
                                          HashSet supportedLangSet) throws ICCException{
		IBizModelTab localeMT = null;
		Element locales = doc.createElement("LOCALES");
		tabElem.appendChild(locales);		
		Iterator itr = supportedLangSet.iterator();
		String lang;
		while(itr.hasNext()) {
			// A fresh tab object is loaded for each language, so each LOCALE holds that language's
			// own name and text; for example, languages en and de give up to two LOCALE children.
			localeMT = (IBizModelTab)OMWrapper.getObject(IBizModelTab.class);
			
			lang = (String)itr.next();
			localeMT.setLocale(lang);
			localeMT.load(mt.getId());  // load the data 
			
			// A language with no tab name gets no LOCALE, and its guiding text is then not written
			// either.
			if(dataSyndUtil.exist(localeMT.getTabName())) {
				Element locale = doc.createElement("LOCALE");
				locale.setAttribute("xml:lang", dataSyndUtil.javaLangToXMLlang(lang));
				locales.appendChild(locale);
				
				Element tabName = doc.createElement("NAME");
				XMLUtils.setTextValue(tabName, localeMT.getTabName());
				locale.appendChild(tabName);
				
				if(dataSyndUtil.exist(localeMT.getTabGuidingText())){
					Element tabText = doc.createElement("GUIDINGTEXT");
					XMLUtils.setTextValue(tabText, localeMT.getTabGuidingText());
					locale.appendChild(tabText);
				}
			}
		}
	}
	
	private static void importLocalizationData(Element elem, IBizModelTab modelTab) throws ICCException{
		
		Element localsElem = XMLUtils.getElementNamed(elem, "LOCALES");
		HashSet<String> xmlLocales = new HashSet<String>();
		String defaultTabName = "";
		String defaultTabText = "";
		IBizModelTab lmt;
		
		 // Without a LOCALES child no localized row is created here, and because defaultTabName
		 // stays empty, the fallback loop below creates nothing either.
		 if(localsElem != null) {		      
		      List nodelist = XMLUtils.getDirectChildElementsByTagName(localsElem,"LOCALE");
		      int size = nodelist.size();
		      for (int i = 0; i < size; i++) {
		        Element local = (Element)nodelist.get(i);
		        String lang = local.getAttribute("xml:lang");
		        
		        // convert lang to java locale
		        lang = dataSyndUtil.xmlLangToJavaLang(lang);
		        if (dataSyndUtil.isLangSupported(lang)) {
		        	
		        	Element localeData = XMLUtils.getElementNamed(local, "NAME");
		        	String tabName = XMLUtils.getElementText(localeData);
		        	String tabText = null;
		        	Element localeText = XMLUtils.getElementNamed(local, "GUIDINGTEXT");
		        	if(localeText != null){
		        		tabText = XMLUtils.getElementText(localeText);
		        	}else{
		        		tabText = "";
		        	}
		        	
		        	if(dataSyndUtil.exist(tabName)){
		        		lmt = (IBizModelTab)OMWrapper.getObject(IBizModelTab.class);
		        		lmt.setLocale(lang);
		        		lmt.load(modelTab.getModelTabId());
		        		lmt.setTabName(tabName);
		        		lmt.setTabGuidingText(tabText);
		        		lmt.create();
		        		// These values are overwritten on each pass, so the fallback uses the last
		        		// LOCALE in document order that had a name; for example, en then fr leaves
		        		// fr's values.
		        		defaultTabName = tabName;
		        		defaultTabText = tabText;
		        		// Only languages whose create returned are recorded; an ICCException from
		        		// create is not caught and propagates out of importXML.
		        		xmlLocales.add(lang);
		        	}
		        }
		      }
		 }
	
		 // supported locales missing from the XML get the last imported tab name and guiding text
		 HashSet supportedLocales = dataSyndUtil.getSupportedLocale();
		 Iterator iterator = supportedLocales.iterator();
		 String locale = null;
		 while (iterator.hasNext()) {
			 locale = (String) iterator.next();
			 // Worked example: with supported locales {en, fr, de} and XML LOCALE entries for en
			 // and fr, de is created with fr's name and guiding text.
			 if(!xmlLocales.contains(locale)) {
				 if(dataSyndUtil.exist(defaultTabName)){ 
					 lmt = (IBizModelTab)OMWrapper.getObject(IBizModelTab.class);
					 lmt.setLocale(locale);
					 lmt.load(modelTab.getModelTabId());
					 lmt.setTabName(defaultTabName);
					 lmt.setTabGuidingText(defaultTabText);
					 lmt.create();
				 }
			 }
		 }
	}
}
