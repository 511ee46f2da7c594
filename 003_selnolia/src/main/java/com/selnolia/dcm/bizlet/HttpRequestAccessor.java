package com.selnolia.dcm.bizlet;

import com.selnolia.dcm.core.SelnoliaRequest;

import java.util.Enumeration;
import java.util.Iterator;

/**
 *  Provide a ParameterAccessor implementation that is just a wrapper
 * around a request.
 */
public class HttpRequestAccessor implements ParameterAccessor {


    // Members
    protected SelnoliaRequest m_request;

    protected Iterator paramNames = null;
      

    // Constructors
    public HttpRequestAccessor(SelnoliaRequest request) {
        // Fails at construction so later calls never meet a null request.
        if (request == null) {
            throw new NullPointerException("request");
        }
        m_request = request;
    }



    // *******************************************************************
    // ******************* ParameterAccessor Interface *******************
    // *******************************************************************
    /**
     * Recover a Parameter Value, in a strongly typed manner.
     */
    public Object getObject(Class type, String name) throws BizletException {
        // A missing parameter comes back as null without any type check.
        Object obj = getRawValue(name);
        // Only a value already assignable to the requested type is returned; no conversion is
        // attempted, so asking for Integer when the request holds a String fails.
        if (obj != null &&  !type.isAssignableFrom(obj.getClass())) {
            throw new BizletUnsupportedConversionException("Can't convert "+obj.getClass().getName()+" to "+type.getName());
        }
        return obj;
    }

    /**
     * Recover a Parameter Value, in a strongly typed manner with
     * a fully qualified class name.
     */
    public Object getObject(String className, String name) throws BizletException {
        try {
            // The class is loaded with Class.forName, so className must be a fully qualified name
            // such as "java.lang.String".
            return getObject(Class.forName(className), name);
        }
        catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            throw new BizletException("Class not found "+className, cnfe);
        }
    }


    /**
     * Get all Parameter Names, as delivered by our delegate.
     */
    public Enumeration getParameterNameEnumeration() {
        return m_request.getParameterNames();
    }
    
    /**
     * The iterator is created once and cached, so a second call returns the same, possibly already
     * consumed, iterator rather than starting over.
     */
    public Iterator getParameterNames() {
    	if (paramNames == null) {
    		paramNames = new IteratorFromEnumeration(m_request.getParameterNames());
    	}
    	return paramNames;
    }

    // *******************************************************************
    // ******************** Supporting Methods ***************************
    // *******************************************************************

    /**
     * Request parameters are always returned as strings.
     */
    protected Object getRawValue(String paramName) {
        // Returns null when the request has no parameter by this name.
        return m_request.getParameter(paramName);
    }

}
