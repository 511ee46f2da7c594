/*
 * Rule function "isselected" reports the current item's "_quantity" property as its result.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;

public class IsSelectedHandler extends AbstractRuleFunctionHandler {
        private static final String m_name = "isselected";

    public IsSelectedHandler() {    }

    public String getFuncName() {
        return m_name;
    }

    public int getType() {
        return -4;
    }

    /**
     * The prop argument is ignored. The property object itself is returned as the value, and the
     * result is null when there is no current object or it has no "_quantity" property.
     */
    public IValue handle(IState state, String prop) {
        IValue ret = null;
        IItemBean ib = (IItemBean)state.getCurrentObject();
        if (ib != null) {
        	IProperty p = ib.getProperties().get("_quantity");
            
        	if (p != null) {
        		ret = p;
        	}
        }
        return ret;
    }

}
