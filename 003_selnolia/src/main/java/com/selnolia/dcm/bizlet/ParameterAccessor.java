package com.selnolia.dcm.bizlet;

import java.util.Iterator;

/**
 * Client Programmers implement a <CODE>ParameterAccessor</CODE> to override 
 * the "native" means of recovering parameter values from a Bizlet execution.
 * The ParameterAccessor may, for instance, be backed by a Hashtable
 * or a JavaBean.
 */
public interface ParameterAccessor {


    // *******************************************************************
    // **************************  Methods *******************************
    // *******************************************************************

    /**
     * Use this method to recover a parameter in a strongly typed manner.
     */
    public Object getObject(Class type, String parameterName) throws BizletException;



    /**
     * Use this Method to enable the specification of the Parameter via
     * a String, such as "java.lang.String".
     */
    public Object getObject(String className, String parameterName) throws BizletException;


    /**
     * Use this function to recover a list of the parameter names for which
     * this accessor can return a value.
     */
     public Iterator getParameterNames() throws BizletException;


}
