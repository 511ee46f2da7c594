package com.selnolia.api.apps.appUtils.flowContext;

/**
 * Keeps the flow (a sequence of pages the user is going through) the current session is in.
 */
public interface IFlowManager {
    /** Makes the flow the session's current one; null leaves the session in no flow. */
    void setCurrentFlow(Object flow);
}
