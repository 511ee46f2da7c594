package com.selnolia.dcm.bizlet;

/**
 * A bizlet throws this exception if the bizlet fails to
 * convert input values into proper objects.
 */
public class BizletConversionErrorException extends BizletException
{
    /**
     * Signals input values that could not be converted to the expected types.
     */
    public BizletConversionErrorException(String msg)
    {
        super(msg);
    }

    public BizletConversionErrorException(String msg, java.lang.Exception ex)
    {
        super(msg, ex);
    }
}
