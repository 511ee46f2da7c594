/*
 * Rule function that finds a property by walking up an item path and returns the property object
 * itself, or null.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;

public class ParentFunctionHandler extends AbstractRuleFunctionHandler {
	
	private final static String m_name = "parent";
    
	
    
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
    
    /*
     * This parent function should be used to get parent's property.
     * e.g. parent("Observation.view")
     */

    public IValue handle(IState state, String prop) {
	  IValue ret = null;
	  if (prop != null ) {
		  IItemBean item = (IItemBean) state.getCurrentObject();
		  String propName = null;
		  String path = null;

		  IStateEntry s = null;
		  int idx = -1;
		  // A name without a dot starts at the current item's full name. Otherwise the text is
		  // split at its first dot, so "Observation.view" searches path "Observation" for "view",
		  // and "a.b.c" searches path "a" for "b.c".
		  if ( (idx = prop.indexOf(".")) < 0 ) {
			  //No path given: search upwards from the current item.
			  propName = prop;
			  path =  item.getFullName();
		  } else{
			  path = prop.substring(0, idx);
			  propName = prop.substring(idx + 1);
		  }
		  
		  // Tries the path itself first, then drops its last segment on each pass: from "M.A.B" it
		  // asks M.A.B, then M.A, then M, and stops at the first entry found.
		  while (s == null && path.length() > 0) {
			  s = state.getStateEntry(path, propName);

			  if((idx = path.lastIndexOf(".")) >= 0)
				  path = path.substring(0, idx);
			  else
				  path = "";
		  }
		  
		  // Returns null when no level has the entry or the entry holds no property.
		  if ( s != null ) {
			  IProperty p = s.getProperty();
			  if ( p != null ) {
				  ret = p;
			  }
		  }
	  }
	  return ret;
    }
}
