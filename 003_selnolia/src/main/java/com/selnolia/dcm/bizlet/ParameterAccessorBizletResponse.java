package com.selnolia.dcm.bizlet;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * This class allows you to construct a BizletResponse
 * from an existing ParameterAccessor.
 */
public class ParameterAccessorBizletResponse implements BizletResponse {

    /**
     * Response that takes its result code from the constructor and hands every parameter lookup to
     * the wrapped accessor.
     */
    protected ResultCode m_resultCode;
    protected ParameterAccessor m_accessor;


    public ParameterAccessorBizletResponse(ResultCode resultCode, ParameterAccessor accessor) {
        m_resultCode = resultCode;
        m_accessor   = accessor;
    }

    // *******************************************************************
    // **************************** Methods ******************************
    // *******************************************************************

    /**
     * Return the ResultCode from the Bizlet Execution
     */
    public ResultCode getResultCode() {
        return m_resultCode;
    }

    /**
     * Not supported by this implementation; always returns null.
     */
     public Enumeration getParameterNameEnumeration() {
         // Callers must use getParameterNames instead; this enumeration is always null.
         return null;
     }



     // *******************************************************************
     // ************************* ParameterAccessor Methods *****************
     // *******************************************************************

    /**
     * Retrieve a Bizlet Parameter's value by name in a strongly typed fashion.
     */
    public Object getObject(Class type,  String name) throws BizletException {
        // A null accessor makes every lookup throw NullPointerException.
        return m_accessor.getObject(type, name);
    }
    

    /**
     * Retrieve a Bizlet Parameter's value by name, with the type given as
     * a fully qualified class name.
     */
    public Object getObject(String className, String name) throws BizletException {
        return m_accessor.getObject(className, name);
    }
    
    /**
     * Use this function to recover a list of the parameter names for which
     * this Bizlet Response can return a value.
     */
     public Iterator getParameterNames() throws BizletException {
         return m_accessor.getParameterNames();
     }


}
