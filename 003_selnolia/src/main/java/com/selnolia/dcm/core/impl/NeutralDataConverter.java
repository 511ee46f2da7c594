package com.selnolia.dcm.core.impl;

import com.selnolia.dcm.core.DataConverter;
import com.selnolia.dcm.core.DataTypeException;

/**
 *  NeutralDataConverter.java - this converter is neutral by in both ways
 *                              outgoing and incoming data conversion. It 
 *                              returns the data as provide no changes.
 *
 */
public class NeutralDataConverter
    implements DataConverter
{
    public NeutralDataConverter()
    {
    }

    /**
     * Returns the same reference that was passed in, null included; no copy is made.
     */
    public Object convertData(Object data) throws DataTypeException
    {
        return data;
    }
}
