package com.selnolia.dcm.bizlet;

import com.selnolia.dcm.core.SelnoliaRequest;

import java.util.Enumeration;
import java.util.Iterator;

/**
 *  Provide a ParameterAccessor implementation that is just a wrapper
 * around a request. The request's strings are converted to the requested
 * type by the RequestAccessor it extends: numbers, booleans and dates,
 * arrays from name[i] and beans from name.property.
 */
public class HttpRequestAccessor extends RequestAccessor {


    // Constructors
    public HttpRequestAccessor(SelnoliaRequest request) {
        super(request);
        // Fails at construction so later calls never meet a null request.
        if (request == null) {
            throw new NullPointerException("request");
        }
    }



    // *******************************************************************
    // ******************* ParameterAccessor Interface *******************
    // *******************************************************************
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
     * A new iterator over the request's parameter names on each call, as the array and bean
     * lookups read them again for every parameter.
     */
    protected Iterator getRawParameterNames() {
        return new IteratorFromEnumeration(m_request.getParameterNames());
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
