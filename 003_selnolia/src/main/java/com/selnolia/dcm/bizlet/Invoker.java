package com.selnolia.dcm.bizlet;

import com.selnolia.api.exception.SelnoliaException;

/**
 *  An Invoker runs a named operation, taking its inputs from a ParameterAccessor.
 */
public interface Invoker {

    // *******************************************************************
    // ************************* Instance Methods ************************
    // *******************************************************************
    /** Invoke the named operation with the parameters supplied by the accessor,
     *  and return the resulting BizletResponse.
     */
    public BizletResponse invoke(String operationName, ParameterAccessor accessor) throws SelnoliaException;

}
