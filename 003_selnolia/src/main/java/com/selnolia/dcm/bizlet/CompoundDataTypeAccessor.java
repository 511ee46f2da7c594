/*
 * Resolves method parameters by class. Types registered in a converter table are built by their
 * Converter, which reads raw values through a parent ParameterAccessor; all other types, and the
 * parameter names, come straight from that parent. The table maps Class objects to Converter
 * instances. It can be passed in, or filled from an XML map file named by the dataConverterMap
 * preference, where each DataConverter element pairs a Class attribute with a Converter class
 * name.
 */
package com.selnolia.dcm.bizlet;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.dcm.core.LegacyFileUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CompoundDataTypeAccessor implements ParameterAccessor {

    private static final Logger log = Logger.getLogger(CompoundDataTypeAccessor.class);

    protected static final String DATACONVERTER = "DataConverter";

    /**
     * Source of raw parameter values and names; converters receive it too, so they can read the
     * values they combine.
     */
    protected ParameterAccessor m_parentAccessor;

    /**
     * Keys are Class objects and lookups match the exact class, so a registered type does not
     * cover its subclasses.
     */
    protected Hashtable m_coverterTable;

    protected Vector m_paramNameList = null;

    protected Vector m_beanList;

    public CompoundDataTypeAccessor(ParameterAccessor parentAccessor) {
        m_parentAccessor = parentAccessor;
        m_coverterTable = new Hashtable();
    }

    public CompoundDataTypeAccessor(ParameterAccessor parentAccessor,
        Vector beanList) {
        m_parentAccessor = parentAccessor;
        m_beanList = beanList;
        m_coverterTable = new Hashtable();
    }

    /**
     * Stores the given table itself, so changes the caller makes later are seen here.
     */
    public CompoundDataTypeAccessor(ParameterAccessor parentAccessor,
        Hashtable converterList) {
        m_parentAccessor = parentAccessor;
        m_coverterTable = converterList;
    }

    public Object getObject(Class type, String name) throws BizletException {
        // Array types are not supported and yield null
        Object obj = null;
        if (type.isArray() == true) {
            obj = null;
        } else {
            // if the object has to be constructed by conversion
            obj = getSingularObject(type, name);
        }

        return obj;
    }

    /**
     * Resolves the class by name first; an unknown name is rethrown as
     * BizletUnsupportedConversionException with the lookup failure as its cause.
     */
    public Object getObject(String type, String name) throws BizletException {
        Class c = null;
        try {
            c = Class.forName(type);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            throw new BizletUnsupportedConversionException(
                "Class not found "+type, cnfe);
        }
        return getObject(c, name);
    }

    protected Object getSingularObject(Class type, String name)
        throws BizletException {
        Object obj = null;
        // A registered converter takes precedence over the parent accessor for the same type.
        if (isConvertable(type)) {
            obj = convert(type, name);
        } else {
            obj = m_parentAccessor.getObject(type, name);
        }

        return obj;
    }

    public Iterator getParameterNames() throws BizletException {
        return m_parentAccessor.getParameterNames();
    }

    /**************************************************************
     * All private methods should be here
     **************************************************************/

    private boolean isConvertable(Class type) {
        if (m_coverterTable.containsKey(type)) {

            return true;
        }

        return false;
    }

    private Object convert(Class type, String name)
        throws BizletUnsupportedConversionException {
        // Non-null here because the only caller checks isConvertable first.
        Converter c = (Converter) m_coverterTable.get(type);
        Object obj = c.convert(name, m_parentAccessor);

        return obj;
    }

    private void initConverterTable() {

        String mapFile = LegacyPreferences.getString("dataConverterMap");
        mapFile = LegacyFileUtils.adjustFileName(mapFile, false, false, false);

        if (log.isDebugEnabled() == true) {
            log.debug("DataConverter Map File: " + mapFile);
        }

        XMLParser parser = new XMLParser();
        Document doc = null;
        // A parse failure is printed and leaves the table as it was.
        try {
            doc = parser.parseFile(mapFile);
        } catch (SelnoliaException ce) {
            ce.printStackTrace();

            return;
        }
        if (doc != null) {
            buildConverterMap(doc);
        } else {
            if (log.isDebugEnabled() == true) {
                log.debug("No DataConverterMap to process...");
            }
        }
    }

    private void buildConverterMap(Document doc) {

        Element root = doc.getDocumentElement();

        NodeList nl = root.getElementsByTagName(DATACONVERTER);

        // Each failing entry is logged at debug level and skipped, so one bad entry does not stop
        // the rest from loading.
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            String type = e.getAttribute("Class");
            String converterImpl = e.getAttribute("Converter");
            if (type == null || converterImpl == null) {

                if (log.isDebugEnabled() == true) {
                    log.debug("*** Invalid entry in the DataConverterMap file - Class="
                            + type + "; Converter=" + converterImpl);
                }

                continue;
            }
            Class c;
            Class ci;

            try {
                c = Class.forName(type);
                ci = Class.forName(converterImpl);

            } catch (ClassNotFoundException cnfe) {
                if (log.isDebugEnabled() == true) {
                    log.debug("*** Invalid entry in the DataConverterMap file - Class="
                            + type + "; Converter=" + converterImpl);
                }
                cnfe.printStackTrace();

                continue;
            }

            Converter converter;
            try {
                // The converter class needs an accessible no-argument constructor and must
                // implement Converter; otherwise the entry is skipped.
                converter = (Converter) ci.newInstance();
            } catch (Exception ex) {
                if (log.isDebugEnabled() == true) {
                    log.debug("*** Invalid entry in the DataConverterMap file - Class="
                            + type + "; Converter=" + converterImpl);
                }
                ex.printStackTrace();

                continue;
            }
            // A later entry for the same class replaces the earlier converter.
            m_coverterTable.put(c, converter);
        }
    }
}
