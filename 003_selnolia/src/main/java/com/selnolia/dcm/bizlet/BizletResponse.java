package com.selnolia.dcm.bizlet;

/**
 * Wrapper response object returned from a bizlet invocation.
 * This interface extends ParameterAccessor to provide accessor
 * methods to all output parameters.
 */
public interface BizletResponse extends ParameterAccessor
{
    /**
     * Outcome of the invocation, together with its output parameters.
     */
    public ResultCode getResultCode();
}
