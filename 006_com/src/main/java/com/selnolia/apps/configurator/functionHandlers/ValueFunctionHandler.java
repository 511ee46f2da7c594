/*
 * Rule function that returns the property object held by a state entry. It returns null when prop
 * is null, no entry matches or the entry has no property.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;

public class ValueFunctionHandler extends AbstractRuleFunctionHandler {
	
	private final static String m_name = "value";
    
	
    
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
        return -4;
    }
    
    /* (non-Javadoc)
     * @see com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler#handle(com.selnolia.api.appservices.rulesEngine.IState, String)
     */

    public IValue handle(IState state, String prop) {
	  IValue ret = null;
		  
	  if ( prop != null ) {
		  IStateEntry s = null;
		  // A leading dot resolves the name under the current item's full name, so ".color" reads
		  // color there. Other text goes whole to getStateEntry as a full path.
		  if(prop.startsWith("."))
		  {
		   	  IPresItemBean item = (IPresItemBean) state.getCurrentObject();
			  s = state.getStateEntry(item.getFullName(), prop.substring(1));
		  }
		  else
			  s = state.getStateEntry(prop);
		  if ( s != null ) {
			  IProperty p = s.getProperty();
			  if ( p != null )
				  ret = p;
		  }
	  }
	
	  return ret;

    }
}
