package com.selnolia.dcm.bizlet;

import com.selnolia.api.exception.SelnoliaException;

import java.util.Hashtable;

/**
 * This is the implementation of the Invoker interface.
 * The getResultCode() method is NOT implemented within this class.
 */
public abstract class BizletInvoker extends BizletValidator implements Invoker, ParameterAccessor
{
    /**
     * Output parameter under which the result code is always stored.
     */
    static final String RESULTCODE_PARAMNAME = "result";

    public abstract BizletResponse invoke(String methodName, ParameterAccessor parameterAccessor)
        throws SelnoliaException;

    /**
     * Prepare bizlet parameters, a method that extending bizlet invoker must invoke
     * before invoking methods in bizlet with the given parameters.
     */
    protected abstract void prepareParameterList()
        throws BizletException;

    /**
     * Any return value that is neither a response nor a result code is treated as success and
     * discarded.
     */
    protected BizletResponse adjustReturnType(Object response)
    {
        if (response instanceof BizletResponse) {
            return (BizletResponse)response;
        }
        else if (response instanceof ResultCode) {
            return new ParameterAccessorBizletResponse((ResultCode)response, this);
        }
        else {
            return new ParameterAccessorBizletResponse(ResultCode.SUCCESS, this);
        }
    }

    /**
     * Adjust the object returned from bizlet based on its declaration to
     * BizletResponse instance by putting the result code and other parameters
     * in as output parameters of the response.
     *
     * @param response the object returned from method invocation of Bizlet, may be null.
     * @param responseType the return type of the object.
     * @return a new BizletResponse.
     */
    protected BizletResponse adjustReturnType(Object response, String responseType)
        throws BizletException
    {
        // Must run first so that the parameters table exists before results are written to it.
        prepareParameterList();

        if (response instanceof ResultCode) {
            parameters.put(RESULTCODE_PARAMNAME, response);
            return new ParameterAccessorBizletResponse((ResultCode)response, this);
        }
        else {
            // hard coding the "result" parameter name, so that
            // successfully completed methods need not declare
            // the result name.
            parameters.put(RESULTCODE_PARAMNAME, ResultCode.SUCCESS);
            // A bizlet-built response is returned as is, but the "result" parameter is still set
            // to SUCCESS.
            if (response instanceof BizletResponse) {
                return (BizletResponse)response;
            }
            if (response != null) {
                // The value is stored under a name taken from its type, so "com.x.OrderList"
                // becomes "orderList".
                parameters.put(getDefaultParamName(responseType), response);
            }
            return new ParameterAccessorBizletResponse(ResultCode.SUCCESS, this);
        }
    }

    private String getDefaultParamName(String paramType)
    {
        StringBuffer paramName = null;
        int i = paramType.lastIndexOf('.');
        // A name with no dot gives -1, which also works through the substring branch; a name
        // starting with a dot keeps that dot.
        if (i == 0) {
            paramName = new StringBuffer(paramType);
        }
        else {
            paramName = new StringBuffer(paramType.substring(i + 1));
        }
        // lower case the first character in message name
        paramName.setCharAt(0, Character.toLowerCase(paramName.charAt(0)));
        return paramName.toString();
    }

    protected Hashtable parameters = null;
}
