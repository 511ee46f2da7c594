/*
 * Serializes one property value as a PROPVAL element and imports one back against a known property
 * definition. A non-localizable value is stored in a VALUE attribute, while a localizable one goes
 * into LOCALES/LOCALE/VALUE children built from the caller's per-locale beans. importXML creates
 * the main value first. importLocalizationData then loads that value per locale by its id and
 * updates the localized text, filling supported locales absent from the XML with the last value
 * read.
 */
package com.selnolia.apps.visualModeler.dataSynd;

import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.bean.simple.PropertyValueAllBean;
import com.selnolia.bean.simple.PropertyValueBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PropValueXMLHandler {
  private static final Logger log = Logger.getLogger(PropValueXMLHandler.class);

  public static Element serializeToXML(Document doc, Element parent, IBizPropValue propValue, ArrayList localizedValues)
      throws ICCException {
    Element elem = doc.createElement("PROPVAL");
    elem.setAttribute("NAME", propValue.getPropertyName());
    elem.setAttribute("LOCALIZABLE", propValue.getLocalizable().toString());
    
    // The bean carries the ISFORMULA and GENERATED flags that are written below.
    PropertyValueBean bean = (PropertyValueBean)(Object)propValue.getPropertyValueBean();   
    // ISFORMULA is always written, and a null flag becomes "N", matching the default that
    // importXML applies.
    String isFormula = new String("N");
    if(bean.getIsFormula() != null)
    {
    	isFormula = bean.getIsFormula();
    }
    elem.setAttribute("ISFORMULA", isFormula);

    
    boolean localizable = propValue.getLocalizable();     
    // Localizable values carry no VALUE attribute, only the LOCALES block, so a localizable value
    // with no non-empty localized entries yields an empty LOCALES.
    if (!localizable) {
    	elem.setAttribute("VALUE", propValue.getValue());
    } else {
        Element locales = doc.createElement("LOCALES");
        elem.appendChild(locales);
        // When localizedValues is null, LOCALES stays empty.
        if(localizedValues != null) {
          for (int i = 0; i < localizedValues.size(); i++) {
            PropertyValueAllBean propBean = (PropertyValueAllBean)localizedValues.get(i);
            if(dataSyndUtil.exist(propBean.getLocalizedDefaultValue())){
            	Element locale = doc.createElement("LOCALE");
            	locale.setAttribute("xml:lang", dataSyndUtil.javaLangToXMLlang(propBean.getLocale()));
            	locales.appendChild(locale);
            	Element localeValue = doc.createElement("VALUE");
            	XMLUtils.setTextValue(localeValue, propBean.getLocalizedDefaultValue());
            	locale.appendChild(localeValue);
            }
          }
        }
    }
    if(bean.getGeneratedFlag() != null) {
      elem.setAttribute("GENERATED", bean.getGeneratedFlag());
    }
    parent.appendChild(elem);
    return elem;
  }

  public static void importXML(Element item, IBizProperty prop, Long parentId, Long versionId, int version)
      throws ICCException {

    if (prop != null) {
      IBizPropValue propVal = (IBizPropValue)OMWrapper.getObject(IBizPropValue.class);
      propVal.setVersionKey(versionId);
      propVal.setPropertyKey(prop.getId());
      propVal.setItemKey(parentId);
      String temp = item.getAttribute("LOCALIZABLE");
      // new Boolean is true only for "true" in any letter case, so a value such as "yes" makes the
      // value non-localizable and its VALUE attribute is read.
      if (dataSyndUtil.exist(temp)) {
        Boolean localizable = new Boolean(temp);
        propVal.setLocalizable(localizable);
        if (!localizable) {
          propVal.setValue(item.getAttribute("VALUE"));
        }
      } else {
        // A missing LOCALIZABLE attribute is treated as not localizable, and the VALUE attribute
        // is taken as the value.
        propVal.setLocalizable(new Boolean(false));
        propVal.setValue(item.getAttribute("VALUE"));
      }

      PropertyValueBean bean = (PropertyValueBean)(Object) propVal.getPropertyValueBean();
      String isFormula = item.getAttribute("ISFORMULA");
      // getAttribute returns an empty string for a missing attribute, so this produces the same
      // "N" default that the serializer writes.
      if(isFormula==null || isFormula.length() == 0)
         isFormula = "N";      
      bean.setIsFormula(isFormula);
      if (dataSyndUtil.exist(item.getAttribute("GENERATED"))) {
        bean.setGeneratedFlag(item.getAttribute("GENERATED"));
      }
      try {
        propVal.create();
      } catch (ICCException e) {
        log.error(e.getMessage());
        // When create fails, the value is skipped with no localized rows, since
        // importLocalizationData loads each locale by the id that create assigns.
        return;
      }
      importLocalizationData(item, propVal);

    } else {
      // A missing property definition is only logged, and nothing is created.
      log.error("Failed to import attached property \"" + item.getAttribute("NAME")
          + "\" because property defination not found in the system.");
    }
  }

  private static void importLocalizationData(Element elem, IBizPropValue mainPropVal)
      throws ICCException {
    Element localsElem = XMLUtils.getElementNamed(elem, "LOCALES");
    HashSet<String> xmlLocales = new HashSet<String>();
    String defaultPropertyValue = "";

    if (localsElem != null) {
      List nodelist = XMLUtils.getDirectChildElementsByTagName(localsElem, "LOCALE");
      int size = nodelist.size();
      for (int i = 0; i < size; i++) {
        Element local = (Element) nodelist.get(i);
        String lang = local.getAttribute("xml:lang");

        // convert lang to java locale
        lang = dataSyndUtil.xmlLangToJavaLang(lang);
        if (dataSyndUtil.isLangSupported(lang)) {
          IBizPropValue propVal = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
          Element localeData = XMLUtils.getElementNamed(local, "VALUE");
          String defaultValue = XMLUtils.getElementText(localeData);
          if (dataSyndUtil.exist(defaultValue)) {
            propVal.setLocaleName(lang);
            // Each locale row is loaded by the main value's id and updated, not created, so create
            // must have run first.
            propVal.load(mainPropVal.getId());
            propVal.setLocalizedValue(defaultValue);
            // defaultPropertyValue is set before the update, so a locale whose update fails is
            // left out of xmlLocales and later receives the fallback value, which may be its own
            // text.
            defaultPropertyValue = defaultValue;
            try {
              propVal.update();
              xmlLocales.add(lang);
            } catch (ICCException e) {
              log.error(e.getMessage());
            }
          }
        }
      }
    // supported locales missing from the XML get the last imported localized value
    HashSet supportedLocales = dataSyndUtil.getSupportedLocale();
    // This fallback sits inside the LOCALES check, so a PROPVAL without LOCALES writes no
    // localized rows at all. For example, with supported locales {en, de} and only en in the XML,
    // de is set to en's value.
    Iterator iterator = supportedLocales.iterator();
    String locale = null;
    while (iterator.hasNext()) {
      locale = (String) iterator.next();
      if (!xmlLocales.contains(locale)) {
        if (dataSyndUtil.exist(defaultPropertyValue)) {
          IBizPropValue propVal = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
          propVal.setLocaleName(locale);
          propVal.load(mainPropVal.getId());
          propVal.setLocalizedValue(defaultPropertyValue);
          try {
            propVal.update();
          } catch (ICCException e) {
            log.error(e.getMessage());
          }
        }
      }
    }
    }
  }
}
