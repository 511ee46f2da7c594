package com.selnolia.dcm.bizlet;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Bean Parameter Accessor provides an interface for bean conversion.Various
 * event and beans are converted from string form.
 */
public class BeanConverterParameterAccessor implements ParameterAccessor {

    protected ParameterAccessor m_parentAccessor = null;

    protected Hashtable m_coverterTable = null;

    protected Vector m_paramNameList = null;

    public BeanConverterParameterAccessor(ParameterAccessor accessor) {
        m_parentAccessor = accessor;
        m_coverterTable = new Hashtable();
    }

    /**
     * This constructor starts with an empty converter table.
     */
    public BeanConverterParameterAccessor(ParameterAccessor accessor, Vector beanList) {
        m_parentAccessor = accessor;
        m_coverterTable = new Hashtable();
    }

    public BeanConverterParameterAccessor(ParameterAccessor accessor, Hashtable converterList) {
        m_parentAccessor = accessor;
        m_coverterTable = converterList;
    }

    public Object getObject(Class type, String name) throws BizletException {
        Object obj = null;

        // Types with a registered converter go to it; all other types go to the parent accessor.
        if (isConvertable(type)) {
            obj = convert(type, name);
        } else {
            obj = m_parentAccessor.getObject(type, name);
        }
        return obj;
    }

    public Object getObject(String type, String name) throws BizletException {
        Class c = null;
        try {
            // Class names are not cached here, unlike mapClassName in AbstractParameterAccessor.
            c = Class.forName(type);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            throw new BizletUnsupportedConversionException("Class not found " + type, cnfe);
        }

        return getObject(c, name);
    }

    /**
     * Returns Iterator of Strings
     */
    public Iterator getParameterNames() throws BizletException {
        return m_parentAccessor.getParameterNames();
    }

    /**
     * a generic class validator to check whether the class type of the object
     * can be converted.
     */
    private boolean isConvertable(Class type) {
        if (m_coverterTable.containsKey(type)) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the Converter registered for the type and lets it build the
     * object from the parameters of the parent accessor.
     */
    private Object convert(Class type, String name) throws BizletUnsupportedConversionException {
        Object obj = null;
        Converter c = null;

        // Passes only the parameter name and the parent accessor; the Class is used only to choose
        // the converter.
        c = (Converter) m_coverterTable.get(type);
        obj = c.convert(name, m_parentAccessor);

        return obj;
    }
}
