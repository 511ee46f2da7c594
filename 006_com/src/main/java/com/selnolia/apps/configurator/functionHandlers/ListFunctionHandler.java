/*
 * Rule function "list" returns a list-valued property looked up in the state by name, or null.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.pelmevel.yfc.log.YFCLogCategory;

public class ListFunctionHandler extends AbstractRuleFunctionHandler {
	private static final YFCLogCategory log = YFCLogCategory.instance(ListFunctionHandler.class);
    private static final String m_name = "list";
    
    public ListFunctionHandler() {}
    
    public String getFuncName() {
        return m_name;
    }
    
    public int getType() {
        return 2;
    }
    
    /**
     * Returns the property itself only when it has type 2. The value cast to IListType runs
     * whether or not verbose logging is on, so a type 2 property holding another kind of value
     * throws. That exception, like any other, is logged and turned into null.
     */
    public IValue handle(IState state, String prop) {
        try {
            IProperty p = state.getProperty(prop);
            if (p != null && p.getType() == 2) {
                IListType t = (IListType)p.getValue();
                if (log.isVerboseEnabled()) {
                    log.verbose("LIST(): " + t.toString());
                }
                
                return p;
            }
            return null;
        } catch (Exception e) {
            log.error(" Error handling function " + getFuncName()
                    + "Reason: " + e.toString());
            
            return null;
        }
    }
}
