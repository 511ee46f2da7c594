package com.selnolia.dcm.bizlet;

import java.io.Writer;

/**
 * A BizRouter whose parameter accessor, message type and output writer
 * are supplied directly through init rather than taken from a request.
 *
 * The variables set through init are:
 *
 *   ParameterAccessor - The Accessor Object which supplies the Bizlet's input parameters.
 *   String            - The type of message being sent to the Bizlet execution environment.
 *   Writer            - Where the output is to go.
 */
public class PseudoBizRouter extends BizRouter
{

    // *******************************************************************
    // ************************ Members and Accessors ********************
    // *******************************************************************

    /**
     * Who provides the Input to the Bizlet
     */
    ParameterAccessor m_accessor = null;

    /**
     * What type our Invocation is
     */
    String m_messageType = null;

    /**
     * Where is our desired output to go?
     */
    Writer m_out = null;



    // *******************************************************************
    // ******************* Getters And Setters ***************************
    // *******************************************************************

    public void init(ParameterAccessor accessor, String messageType, Writer out) {
        // init must be called before the router runs, because the accessor and message type are
        // null until then.
        m_accessor = accessor;
        m_messageType = messageType;
        m_out = out;
    }


    // *******************************************************************
    // ****************** Bizlet Execution Helper Methods ****************
    // *******************************************************************


    /**
     * Pickup the parameter accessor to feed the Bizlet Engine.
     */
    protected ParameterAccessor getParameterAccessor() {
        return m_accessor;
    }

    /**
     * Always reports a "tty" interface type, whatever was passed to init.
     */
    protected String getRequestInterfaceType() {
        return "tty";
    }

    protected String getMessageType() {
            return m_messageType;
    }



}
