package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.SelnoliaException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Request that expects the factory to return a CXMLMultipartMessageCracker; any other type causes
 * a ClassCastException.
 */
public class CXMLMultipartRequest extends XMLRequest
{

    public CXMLMultipartRequest(HttpServletRequest httpServletRequest)
    {
        super(httpServletRequest);
    }

    protected MessageCracker getMessageCracker(HttpServletRequest httpServletRequest)
    {
        MessageCracker mc = null;
        try
        {
			MessageCrackerFactory mcf = MessageCrackerFactory.getMessageCrackerFactory();
			mc = mcf.getMessageCracker(httpServletRequest);
			((CXMLMultipartMessageCracker)mc).setContentType(
			httpServletRequest.getHeader("CONTENT-TYPE"));

            mc.setInputStream(httpServletRequest.getInputStream());
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            lastError = new SelnoliaException(ioe);
        }
        catch (SelnoliaException ce)
        {
            ce.printStackTrace();
            lastError = ce;
        }
        // Parse and messaging errors are kept as lastError, so the request is answered with a
        // processing failure reply instead of running on the partly filled cracker.
        return mc;
    }
}
