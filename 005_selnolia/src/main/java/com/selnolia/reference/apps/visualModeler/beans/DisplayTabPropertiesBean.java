/*
 * Builds four lookup maps from property files under WEB-INF/properties and caches each in a
 * SelnoliaContext attribute, so a file is read once per context. Each file names its entries in
 * one comma-separated list (key "pagetypes" for page types, "STYLES" for the others). Each name is
 * mapped to the property name+".jsppage" or name+".value". The tab and background color maps go
 * through getSortedMap so they iterate in value order. The public methods are synchronized on the
 * bean, and on failure they log and cache whatever map they had built.
 */
package com.selnolia.reference.apps.visualModeler.beans;

import com.selnolia.dcm.core.SelnoliaContext;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * A bean used to get the JSP Types, related display JSP's and other parameters, etc.
 *
 */
public class DisplayTabPropertiesBean {

  private static final Logger log = Logger.getLogger(DisplayTabPropertiesBean.class);

  /**
   * Maps each page type listed under "pagetypes" to its JSP. For example, "pagetypes=A, B" maps A
   * to A.jsppage and B to B.jsppage. Tokens are trimmed, so spaces after commas don't matter, and
   * a type without a .jsppage entry maps to null.
   */
  public synchronized HashMap getDisplayPageMap() {
          HashMap ret = null;
          SelnoliaContext context = SelnoliaContext.getContext();
          try {
            // A cached map is returned as is, so changes to pagetypes.properties are not seen
            // until the attribute is replaced.
            if ( (ret = (HashMap)context.getAttribute("com.selnolia.reference.apps.visualModeler.DisplayPageTypes")) == null) {
                String fileName = context.adjustFileName("WEB-INF/properties/pagetypes.properties");
                Properties props = new Properties();
                InputStream propsStream = new FileInputStream(fileName);
                String pagetypesClasses = null;
                ret = new HashMap();
                props.load(propsStream);
                // Without a pagetypes key the cached map is empty.
                if ((pagetypesClasses = props.getProperty("pagetypes")) != null) {
                    StringTokenizer st = new StringTokenizer(pagetypesClasses, ",");
                    while (st.hasMoreElements()) {
                        String pagetypesClass = st.nextToken().trim();
                        String pagetypesPage = props.getProperty(pagetypesClass + ".jsppage");
                        ret.put(pagetypesClass, pagetypesPage);
                    }
                }
                context.setAttribute("com.selnolia.reference.apps.visualModeler.DisplayPageTypes", ret);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            // If opening the file failed, ret is still null here. If a later step failed, the
            // empty or partly filled map is cached, and later calls return it without rereading
            // the file.
            context.setAttribute("com.selnolia.reference.apps.visualModeler.DisplayPageTypes", ret);
        }
        return ret;
  }

  /**
   * Same scheme for configcssstyles.properties: each name listed under STYLES maps to its .value
   * property, and the map is cached unsorted under its own attribute.
   */
  public synchronized HashMap getConfigCellHtmlMap() {
            HashMap ret = null;
            SelnoliaContext context = SelnoliaContext.getContext();
            try {
                if ((ret = (HashMap)context.getAttribute("com.selnolia.reference.apps.visualModeler.ConfigCellHtmlClass")) == null) {
                    String fileName = context.adjustFileName("WEB-INF/properties/configcssstyles.properties");
                    Properties props = new Properties();
                    InputStream propsStream = new FileInputStream(fileName);
                    String stylesClasses = null;
                    ret = new HashMap();
                    props.load(propsStream);
                    if ((stylesClasses = props.getProperty("STYLES")) != null) {
                        StringTokenizer st = new StringTokenizer(stylesClasses, ",");
                        while (st.hasMoreElements()) {
                            String stylesClass = st.nextToken().trim();
                            String stylesPage = props.getProperty(stylesClass + ".value");
                            ret.put(stylesClass, stylesPage);
                        }
                    }
                    context.setAttribute("com.selnolia.reference.apps.visualModeler.ConfigCellHtmlClass", ret);
                }
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                // As in getDisplayPageMap, ret is null if the file couldn't be opened; otherwise
                // the map built so far is cached.
                context.setAttribute("com.selnolia.reference.apps.visualModeler.ConfigCellHtmlClass", ret);
            }
            return ret;
  }

  /**
   * Reads configTabCSS.properties the same way as getConfigCellHtmlMap, then reorders the entries
   * by value before caching.
   */
  public synchronized HashMap getTabColorMap() {
            HashMap ret = null;
            SelnoliaContext context = SelnoliaContext.getContext();
            try {
                if ((ret = (HashMap)context.getAttribute("com.selnolia.reference.apps.visualModeler.TabColors")) == null) {
                    String fileName = context.adjustFileName("WEB-INF/properties/configTabCSS.properties");
                    Properties props = new Properties();
                    InputStream propsStream = new FileInputStream(fileName);
                    String tabColorClasses = null;
                    ret = new HashMap();
                    props.load(propsStream);
                    if ((tabColorClasses = props.getProperty("STYLES")) != null) {
                        StringTokenizer st = new StringTokenizer(tabColorClasses, ",");
                        while (st.hasMoreElements()) {
                            String tabColorClass = st.nextToken().trim();
                            String tabColorValue = props.getProperty(tabColorClass + ".value");
                            ret.put(tabColorClass, tabColorValue);
                        }
                    }
                    // Replaces ret with a LinkedHashMap in value order; if sorting throws, the
                    // catch block caches the unsorted map instead.
                    ret = getSortedMap(ret);
                    context.setAttribute("com.selnolia.reference.apps.visualModeler.TabColors", ret);
                }
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                context.setAttribute("com.selnolia.reference.apps.visualModeler.TabColors", ret);
            }
            return ret;
    }

    /**
     * Reads configBackgroundCSS.properties the same way as getTabColorMap, including the value
     * sort, and caches it under the BackgroundColors attribute.
     */
    public synchronized HashMap getBackgroundColorMap() {
            HashMap ret = null;
            SelnoliaContext context = SelnoliaContext.getContext();
            try {
                if ((ret = (HashMap)context.getAttribute("com.selnolia.reference.apps.visualModeler.BackgroundColors")) == null) {
                    String fileName = context.adjustFileName("WEB-INF/properties/configBackgroundCSS.properties");
                    Properties props = new Properties();
                    InputStream propsStream = new FileInputStream(fileName);
                    String colorClasses = null;
                    ret = new HashMap();
                    props.load(propsStream);
                    if ((colorClasses = props.getProperty("STYLES")) != null) {
                        StringTokenizer st = new StringTokenizer(colorClasses, ",");
                        while (st.hasMoreElements()) {
                            String colorClass = st.nextToken().trim();
                            String colorValue = props.getProperty(colorClass + ".value");
                            ret.put(colorClass, colorValue);
                        }
                    }
                    ret = getSortedMap(ret);
                    context.setAttribute("com.selnolia.reference.apps.visualModeler.BackgroundColors", ret);
                }
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                context.setAttribute("com.selnolia.reference.apps.visualModeler.BackgroundColors", ret);
            }
            return ret;
        }


  // Returns the entries ordered by value; keys sharing a value keep only the first key found.
  private HashMap getSortedMap(HashMap hmap) {
            // LinkedHashMap keeps insertion order, so the ascending order from the loop below
            // survives behind the HashMap return type.
            HashMap map = new LinkedHashMap();
            List mapKeys = new ArrayList(hmap.keySet());
            List mapValues = new ArrayList(hmap.values());
            // The TreeSet sorts the values by natural order and drops duplicate values.
            TreeSet sortedSet = new TreeSet(mapValues);
            Object[] sortedArray = sortedSet.toArray();
            int size = sortedArray.length;
            for (int i = 0; i < size; i++) {
                // indexOf gives the first position of the value in the value list, and the key at
                // that position in the key list is taken as its key. For example, {a=red, b=blue}
                // becomes b=blue, then a=red, since "blue" sorts before "red".
                map.put(mapKeys.get(mapValues.indexOf(sortedArray[i])), sortedArray[i]);
            }
            return map;
  }

}
