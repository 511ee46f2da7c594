/*
 * Rule function that returns the character length of a string property, found by the same upward
 * search as the parent function, as a numeric ConfigValue.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;

public class ParentLengthFunctionHandler extends AbstractRuleFunctionHandler {

    private final static String m_name = "parentlength";
    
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
    	int ret = 0;
    	if (prop != null) {
			  IItemBean item = (IItemBean) state.getCurrentObject();
			  String propName = null;
			  String path = null;

			  IStateEntry s = null;
			  int idx = -1;
			  // A name without a dot starts at the current item's full name. Otherwise the path is
			  // the text before the first dot and the name is the rest.
			  if ( (idx = prop.indexOf(".")) < 0 ) {
				  //No path given: search upwards from the current item.
				  propName = prop;
				  path =  item.getFullName();
			  } else{
				  path = prop.substring(0, idx);
				  propName = prop.substring(idx + 1);
			  }
			  
			  // Asks each level from the full path upward, dropping one trailing segment per pass:
			  // M.A.B, then M.A, then M.
			  while (s == null && path.length() > 0) {
				  s = state.getStateEntry(path, propName);

				  if((idx = path.lastIndexOf(".")) >= 0)
					  path = path.substring(0, idx);
				  else
					  path = "";
			  }
			  

    		if (s != null) {
    			IProperty p = s.getProperty();
    			// Only a type 0 property with a non-null value counts, so "abcd" gives 4.0. No
    			// entry, another type, a null value or a null prop all return 0.
    			if (p != null && p.getType() == 0) {
    				String v = (String)p.getValue();
    				if (v != null) {
    					ret = v.length();
    				}
    			}
    		}
    	
    	}
    	
    	return new ConfigValue(new Double(ret), 1);    		
    }
}
