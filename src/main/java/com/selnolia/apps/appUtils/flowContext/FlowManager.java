/*
 * Stores the given flow as the CurrentFlow attribute of the session that
 * SelnoliaSession.getCurrentSession returns. A null flow removes the attribute rather than storing
 * null.
 */
package com.selnolia.apps.appUtils.flowContext;

import com.selnolia.api.apps.appUtils.flowContext.IFlowManager;
import com.selnolia.dcm.core.SelnoliaSession;

/**
 * Keeps the current flow in the current session (attribute CurrentFlow).
 */
public class FlowManager implements IFlowManager {
    public static final String CURRENT_FLOW = "CurrentFlow";

    public void setCurrentFlow(Object flow) {
        SelnoliaSession session = SelnoliaSession.getCurrentSession();
        if (flow == null) {
            session.removeAttribute(CURRENT_FLOW);
        } else {
            session.setAttribute(CURRENT_FLOW, flow);
        }
    }
}
