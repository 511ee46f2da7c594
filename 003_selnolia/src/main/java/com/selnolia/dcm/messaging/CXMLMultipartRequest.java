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
        }
        catch (SelnoliaException ce)
        {
            ce.printStackTrace();
        }
        // Parse and messaging errors are only printed, so the returned cracker may be partly
        // filled or null.
        return mc;
    }
}
