/*
 * Exception that DataConverter.convertData declares for a failed conversion, with an optional
 * message.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.exception.SelnoliaException;

public class DataTypeException extends SelnoliaException
{
 
    public DataTypeException()
    {
        super();
    }
    
    public DataTypeException(String msg)
    {
        super(msg);
    }

}
