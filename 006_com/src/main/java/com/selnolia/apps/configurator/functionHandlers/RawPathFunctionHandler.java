/*
 * Rule function that finds a state entry and returns its path unchanged as a type 0
 * RuleEngineValue. It returns null when prop is null or no entry matches.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.appservices.rulesEngine.RuleEngineValue;

public class RawPathFunctionHandler extends AbstractRuleFunctionHandler {
                                                                                                                                                                                          
    private final static String m_name = "rawpath";
    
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
        return 0;
    }
    
    /* (non-Javadoc)
     * @see com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler#handle(com.selnolia.api.appservices.rulesEngine.IState, String)
     */

    public IValue handle(IState state, String prop) {
	  RuleEngineValue value = null;
		  
	  if ( prop != null ) {
		  IStateEntry s = null;
		  // A leading dot makes the name relative to the current item, so ".color" looks up color
		  // under the item's full name. Any other text is passed whole to getStateEntry.
		  if (prop.startsWith (".")) {
              IPresItemBean item = (IPresItemBean) state.getCurrentObject();
              s = state.getStateEntry(item.getFullName(),
                                                              prop.substring(1));
          }
          else {
			  s = state.getStateEntry(prop);
          }
                  
		  if ( s != null ) {
			  // Unlike the path function, the first segment is kept: "Model.A.color" is returned
			  // as it is.
			  String path = s.getPath();
			  value = new RuleEngineValue(path, 0);
		  }
	  }
	
	  return (IValue) value;
    }
}
