/*
 * Rule function that returns the smallest numeric property value matching the given pattern.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;

import java.util.Arrays;

public class MinFunctionHandler extends AbstractRuleFunctionHandler {

    private final static String m_name = "min";
    
    /* (non-Javadoc)
     * @see com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler#getFuncName()
     */
    public String getFuncName() {
    	return m_name;
    }

    /* (non-Javadoc)
     * @see com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler#getType()
     */
    public int getType() {
        return 1;
    }
    
    /* (non-Javadoc)
     * @see com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler#handle(com.selnolia.api.appservices.rulesEngine.IState, String)
     */
    public IValue handle(IState state, String prop) {
    	// The matching values are sorted ascending in place and the first one is returned as a
    	// type 1 Double: [3, 9, 1] becomes [1, 3, 9] and gives 1. With no array from the state,
    	// the result is null.
    	double propList[] = state.getMatchingNumericProperties(prop);
		  
	   	 if (propList != null) {
	   	     Arrays.sort(propList);
	   	     return new ConfigValue(new Double(propList[0]), 1);
	   	 }
    	 
    	 return null;
    }
}
