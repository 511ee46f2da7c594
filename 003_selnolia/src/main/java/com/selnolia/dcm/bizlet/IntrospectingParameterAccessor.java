package com.selnolia.dcm.bizlet;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Provide access to a Standard JavaBean, and
 * Automaticaly retrieve its attributes by name
 * through its getter methods.
 */
class IntrospectingParameterAccessor extends AbstractParameterAccessor {  
  
    /**
     * The Object for which we would like to retrieve Parameter's
     */
    Object m_sourceObject;

    
   /**
    * Use this Hash to cache methods as we introspect them
    * for later use.
    */
    Hashtable m_accessMethods = new Hashtable();

    
    /**
     * Shared Empty Argument List
     */
    static Object[] NO_ARGS = new Object[0];
    
    
    /**
     * Shared Empty Argument Type List
     */
    static Class[] NO_ARG_TYPES = new Class[0];

    
    /**
     * Create a new introspection Parameter Accessor
     * around a given Object.
     */
    public IntrospectingParameterAccessor(Object source) {
        m_sourceObject = source;
    }
   
    
    /**
     * Get the value of a Raw Paramter.
     */
    protected Object getRawValue(String name) throws BizletException {
        
        Method method = null;
        
        try {
        
            // Attempt to pick up the method form our list of utilized accessor methods.
            method = (Method)m_accessMethods.get(name);
            
            if (method == null) {
                
                // The method wasn't discovered in a prior call, so go look for it.
                String accessorName = parameterToAccessor(name);
                // Only public methods with no arguments are found; getMethod throws rather than
                // returning null, so a missing getter reaches the catch block.
                method = m_sourceObject.getClass().getMethod(accessorName, NO_ARG_TYPES);
                
                // Ok, cache the method so we don't have to hunt for it again.
                if (method != null) {
                    m_accessMethods.put(name, method);
                }
                
            }

            // Fire the access method that we've either just discovered, or have
            // pulled out of the Map from an earlier discovery.
            return method.invoke(m_sourceObject, NO_ARGS);
        }
        catch (Exception ex) {
            // The message names the method that was found, or else the getter name that was tried.
            throw new BizletConversionErrorException("Attempting to fetch "+m_sourceObject.getClass().getName()+"."+(method != null ? method.getName() : parameterToAccessor(name)), ex);
        }
        
    }

    /**
     * Get all Parameter Names.  This is suported by 
     * introspecting the Object that we wrap to grab a list of
     * all accessor methods
     */
    public Enumeration getParameterNameEnumeration() {
        // Scanning fills the same cache getRawValue uses, so every getter found here is later
        // called without another lookup.
        Class c = m_sourceObject.getClass();
        Method[] methods = c.getMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            // Requiring more than three characters skips a method named plain "get", which would
            // have no parameter name.
            if (name.startsWith("get") && name.length() > 3) {
                Class[] parameterTypes = methods[i].getParameterTypes();
                if (parameterTypes.length == 0) {
                    m_accessMethods.put(accessorToParameter(name), methods[i]);
                }
            }
        }
        return m_accessMethods.keys();
    }
    
    /**
     * Get all Parameter Names.  This is suported by 
     * introspecting the Object that we wrap to grab a list of
     * all accessor methods
     */
    protected Iterator getRawParameterNames() {
        Class c = m_sourceObject.getClass();
        Method[] methods = c.getMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            if (name.startsWith("get") && name.length() > 3) {
                Class[] parameterTypes = methods[i].getParameterTypes();
                if (parameterTypes.length == 0) {
                    m_accessMethods.put(accessorToParameter(name), methods[i]);
                }
            }
        }
        return m_accessMethods.keySet().iterator();
    }


    // *******************************************************************
    // ******************** Supporting Methods ***************************
    // *******************************************************************    
    
    /**
     * Strip get and lower case the first parameter character.
     */
    protected String accessorToParameter(String accessorName) {
        // For example "getName" becomes "name"; the caller ensures at least four characters.
        StringBuffer buf = new StringBuffer(accessorName.substring(3,4).toLowerCase());
        if (accessorName.length() > 4) {
            buf.append(accessorName.substring(4));
        }
        return buf.toString();
    }

    
    /**
     * Prepend get and capitalize the first parameter character.
     */
    protected String parameterToAccessor(String parameterName) {
        StringBuffer buf = new StringBuffer("get");
        // Math.min keeps an empty name from throwing, so "" maps to "get".
        buf.append(parameterName.substring(0, Math.min(1, parameterName.length())).toUpperCase());
        if (parameterName.length() > 1) {
            buf.append(parameterName.substring(1));
        }
        return buf.toString();
    }

       
    
}
