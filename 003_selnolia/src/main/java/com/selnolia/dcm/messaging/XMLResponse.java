package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.msgService.MessageHeader;
import com.selnolia.api.msgService.RequestMessage;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaResponse;
import com.selnolia.dcm.core.TotalFailureException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Handles DCM Responses for messages of type XML.
 * Calls XMLResponseGenerator to create response in messaging interface type.
 *
 */
public class XMLResponse extends SelnoliaResponse {
    /** Suffix of any request message such as NewOrderRequest.
     ** Used for translating the message types between Selnolia Message Type 
     ** (such as NewOrderReply) to the message type specific to XML (Such as
     ** NewOrderRequest).
     */
    public static final String REQUEST_SUFFIX = "Request";
    /** Suffix of any response message such as NewOrderReply.
     ** Used for translating the message types between Selnolia Message Type 
     ** (such as NewOrderReply) to the message type specific to XML (Such as
     ** NewOrderRequest).
     */
    public static final String RESPONSE_SUFFIX ="Reply";
    private static final Logger timerLog = Logger.getLogger("com.selnolia.dcm.messaging.timer.XMLResponse");
    
    protected XMLRequest xrequest = null;
    protected XMLResponseGenerator responseGenerator = null;
    
    public XMLResponse(HttpServletResponse httpServletResponse) {
        super(httpServletResponse);
        // A generator without a category is used until setRequest supplies the request's category.
        responseGenerator = new XMLResponseGenerator();
    }

    public void setRequest(XMLRequest xrequest) {
        this.xrequest = xrequest;
        // The generator is replaced so it uses the incoming request's category. Any state on the
        // earlier generator is discarded.
        responseGenerator = new XMLResponseGenerator(xrequest.getMessageCategory());
        RequestMessage reqMsg = xrequest.getRequestMessage();
        if( reqMsg != null ) {
            MessageHeader mh = reqMsg.getMessageHeader();
            // The request's session keep-alive flag is copied onto the generator for the reply.
            if( mh != null ) responseGenerator.setSessionKeepAlive( mh.isSessionKeepAlive());
        }
    }
    
    public void sendProcessingFailureReply( long statusCode)
        throws ICCException, IOException {
        sendProcessingFailureReply( statusCode, null);
    }

    /**
     * Sends a response to remote system with statusCode set to 1001.
     * This method is generally used in case of exceptions where statusCode doesnt
     * match any specified status codes.
     * @param t The exception causes occurs in DCM
     * @exception ICCException
     * @exception IOException
     */
    public void sendProcessingFailureReply(Throwable t) 
        throws ICCException, IOException {
        // 1001 is the generic status code for failures that match no specific code.
        sendProcessingFailureReply( 1001L, t);
    }

    
    /**
     * Sends a response to remote system with given status code
     *
     * Creates a response document with processing failure status code (in that case it assumes 
     * the message being parsed is of type processing failure reply). Please refer to XMLMessage 
     * dtd to see exact structure of the response 
     * 
     * @param statusCode Status code contained in error message to be received by remote system
     *                   Please refer to Developer Guide for defination of status codes
     * @param t The <code>Throwable</code> causes occurs in DCM
     * @exception ICCException
     * @exception IOException
     */
    
    public void sendProcessingFailureReply( long statusCode, Throwable t)
        throws ICCException, IOException {
        responseGenerator.sendProcessingFailureReply( statusCode, t
                        , getOutputStream());
    }

    /**
     * Sends a response to remote system with given status code
     *
     * Creates a response document with processing failure status code (in that case it assumes 
     * the message being parsed is of type processing failure reply). Please refer to XMLMessage 
     * dtd to see exact structure of the response 
     * 
     * @param statusCode Status code contained in error message to be received by remote system;
     *                   please refer to Developer Guide for defination of status codes
     * @param t The <code>Throwable</code> causes occurs in DCM
     * @param includeStackTrace if false, the stack trace of <code>t</code> is cleared before sending
     * @exception ICCException
     * @exception IOException
     */
    
    public void sendProcessingFailureReply( long statusCode, Throwable t, boolean includeStackTrace) 
        throws ICCException, IOException {
        // t must not be null here: clearing the trace calls t.setStackTrace. Note that this
        // changes the caller's Throwable as well.
        if ( includeStackTrace == false ) {
            StackTraceElement[] element = new StackTraceElement[0] ;
            t.setStackTrace(element) ;
        }
        sendProcessingFailureReply(statusCode, t);
    }

    /**
     * Sends a response to remote system by calling XMLResponseGenerator's  
     * <code>beansToXMLReply</code>method. 
     * @param replyBizObject Table of DCM business objects to be sent as a response to remote system
     * @exception ICCException
     * @exception IOException
     */
    
    public void sendReply(BizObjTable replyBizObject) 
    throws ICCException, IOException, SelnoliaException {
        if (timerLog.isDebugEnabled())
            timerLog.debug("<<BEGIN:Send reply = " + System.currentTimeMillis());
        DataOutputStream out = new DataOutputStream(getOutputStream());
        BufferedOutputStream bos = new BufferedOutputStream(out);
        // The reply type is derived from the request type, for example NewOrderRequest becomes
        // NewOrderReply.
        responseGenerator.beansToXMLReply(getSelnoliaMessageType(), replyBizObject, bos);
        // The buffer must be flushed, or output still held in it never reaches the servlet stream.
        bos.flush();
        if (timerLog.isDebugEnabled())
            timerLog.debug(">>END:Send reply = " + System.currentTimeMillis());
    }
    /**
     * Sends a response to remote system by calling XMLResponseGenerator's  
     * <code>generateResponse</code> method. 
     * @param parameterAccessor Parameter Accessor holding parsed parameter values using 
     * which return reply is formed
     * @exception ICCException
     * @exception IOException
     */
    
    public void generateResponse(ParameterAccessor parameterAccessor) 
    throws ICCException, IOException, SelnoliaException {
        generateResponse(parameterAccessor, null);
    }

    public void generateResponse(ParameterAccessor parameterAccessor, String messageDTD) 
    throws ICCException, IOException, SelnoliaException {
        if (timerLog.isDebugEnabled())
            timerLog.debug("<<BEGIN:Generate response [" + messageDTD + "] = " + System.currentTimeMillis());
        DataOutputStream out = new DataOutputStream(getOutputStream());
        BufferedOutputStream bos = new BufferedOutputStream(out);
        // messageDTD is used only in the timer log lines; it does not affect the generated
        // response.
        responseGenerator.generateResponse(getSelnoliaMessageType(), parameterAccessor, bos);
        bos.flush();
        if (timerLog.isDebugEnabled())
            timerLog.debug(">>END:Generate response [" + messageDTD + "] = " + System.currentTimeMillis());
    }

    /**
     * Only the last "Request" suffix is replaced: "FooRequestRequest" becomes "FooRequestReply".
     * Types without the suffix are returned unchanged.
     */
    private String cnvToReply(String s) {
        if (!s.endsWith(REQUEST_SUFFIX))
            return s;
        else
            return (s.substring(0, s.lastIndexOf(REQUEST_SUFFIX)) + RESPONSE_SUFFIX);
    }

    /**
     * Returns Selnolia Message type
     *
     * Message types between Selnolia Messaging and a messaging interface type are sometimes different.
     * For example it is 'NewOrderReply' in Selnolia Messaging whereas in case of XML messaging its 
     * 'NewOrderRequest' (i.e. the message type of the request itself.). This method gets message type in 
     * XML messaging and then translates it to a Selnolia message type.
     * 
     * 
     * @return Selnolia Messaging RESPONSE Type for this Message
     */
    
    public String getSelnoliaMessageType() {
        // This needs setRequest to have been called first; otherwise xrequest is null. If the type
        // lookup fails, null is returned instead of an exception being thrown.
        String reqMsgType = null;
        try {
             reqMsgType = xrequest.getMessageType();
        } catch(ICCException ie) {
            return null;
        }
        
        if (!reqMsgType.endsWith(REQUEST_SUFFIX)) {
            return reqMsgType;
        } else {
            return reqMsgType.substring(0, reqMsgType.lastIndexOf(REQUEST_SUFFIX)) + RESPONSE_SUFFIX;
        }
    }

    public String getTargetMessageCategory() {
        return xrequest.getMessageCategory();
    }

    @Override
    public String getInterfaceType() {
        return "XML";
    }

    protected XMLResponseGenerator getResponseGenerator() {
        return responseGenerator;
    }

    @Override
    public void sendError(SelnoliaRequest request, Throwable t) 
        throws TotalFailureException, IOException {
        // An error reply is sent at most once per response. A second attempt fails outright, which
        // prevents loops when sending the error itself fails.
        if (sendErrorCalled)
            throw new TotalFailureException(
                        "Error in trying to send an error response again!!!! ");
        sendErrorCalled = true;

        // Once the response is committed, headers have already gone out, so no error reply can be
        // written.
        if (!isCommitted()) {
            try {
                sendProcessingFailureReply(t);
            } catch(IOException ioex) {
                // IOException is rethrown as is; every other failure becomes a
                // TotalFailureException, keeping only its message.
                throw ioex;
            } catch(Exception iccex) {
                throw new TotalFailureException(iccex.getMessage());
            }
        } else {
            throw new TotalFailureException(
 "Error: Response has been committed can't send error response!!! ");
        }
    }
}
