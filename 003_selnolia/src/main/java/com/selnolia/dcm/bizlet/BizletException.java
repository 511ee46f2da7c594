package com.selnolia.dcm.bizlet;

import com.selnolia.api.exception.SelnoliaException;

/**
 * Bizlet throws this exception when bizlet has encountered
 * error during processing.
 */
public class BizletException extends SelnoliaException
{
    /**
     * Base checked exception for failures raised while a bizlet runs.
     */
    public BizletException(String msg)
    {
        super(msg);
    }

    public BizletException(String msg, java.lang.Exception ex)
    {
        super(msg, ex);
    }
}
