package com.selnolia.dcm.bizlet;

import java.util.Hashtable;

/**
 *  Provide a Bizlet Response implementation that uses an
 *  underlying Hashtable to store and retrieve the Bizlet's
 *  parameters, and a ResultCode to convey the result of the
 *  Bizlet's execution.
 */
public class HashtableBizletResponse extends HashtableParameterAccessor implements BizletResponse {

    /**
     * Stays null when a constructor without a ResultCode is used, and getResultCode then returns
     * null.
     */
    ResultCode m_eventTag = null;

    public HashtableBizletResponse(Hashtable table, ResultCode evTag) {
        super(table);
        setEventTag(evTag);
    }

    public HashtableBizletResponse(Hashtable table) {
        super(table);
    }

    /**
     * Uses the superclass no-argument constructor, so parameters go into a fresh empty Hashtable.
     */
    public HashtableBizletResponse(ResultCode evTag) {
        setEventTag(evTag);
    }

    public HashtableBizletResponse() {
        super();
    }

    public void setEventTag(ResultCode eventTag) {
        m_eventTag = eventTag;
    }

    public ResultCode getResultCode() {
        return m_eventTag;
    }

}
