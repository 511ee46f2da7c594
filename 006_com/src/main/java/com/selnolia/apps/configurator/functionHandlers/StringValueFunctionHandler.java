/*
 * Rule function that finds a property through the state and returns its value as text in a type 0
 * ConfigValue, or null when nothing is found.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.util.YFCCommon;

public class StringValueFunctionHandler extends AbstractRuleFunctionHandler {
                                                                                                                                                                                          
    private final static String m_name = "stringvalue";
    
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
	  IValue ret = null;
		  
	  if ( prop != null ) {
		  IStateEntry s = null;
		  IPresItemBean item = (IPresItemBean) state.getCurrentObject();
                  
		  // A leading dot is relative to the current item, leading pluses climb from it, and other
		  // text is a full path.
		  if(prop.startsWith("."))
			  s = state.getStateEntry(item.getFullName(), prop.substring(1));
		  else if(prop.startsWith("+")) {
                      //Each leading "+" moves one level up
                      //from the current item's path
                      String absoluteItemPath = item.getFullName();
                      // With current "M.A", "+.size" leaves "M" and ".size". The last dot is at
                      // index 0, so the name is size and the empty remainder is not appended,
                      // giving "M.size". Unlike the propval function, the result is joined into
                      // one path string for getStateEntry.
                      while(prop.startsWith("+")) {
                          int lastSeperator = absoluteItemPath.lastIndexOf(".");
                          absoluteItemPath = absoluteItemPath.substring(0, lastSeperator);
                          prop = prop.substring(1);
                      }
                      int lastSeperator = prop.lastIndexOf(".");
                      String propName = null;
                      if(lastSeperator > -1) {
                          propName = prop.substring(lastSeperator+1);
                          prop = prop.substring(0, lastSeperator).trim();
                          if(prop.startsWith(".") && prop.length() > 1) {
                              prop = prop.substring(1);
                          }
                          if(prop.length() > 0) {
                              absoluteItemPath = absoluteItemPath + "." + prop;
                          }
                      }
                      else {
                          propName = prop;
                      }
                      s = state.getStateEntry(absoluteItemPath + "." + propName);
                  }
		  else
			  s = state.getStateEntry(prop);
		  if ( s != null ) {
			  IProperty p = s.getProperty();
			  if ( p != null )
				  ret = p;
		  }
	  }
	
	  // Returns null before any conversion when nothing matched.
	  if ( ret == null )
		  return ret;
	
	  // A null value becomes the empty string rather than null.
	  String stingvalue = ret.getValue()!= null? ret.getValue().toString():"";
	  
	  // For type 6 with a non-void string, the value is cast to Long and reformatted through
	  // YDate; other types keep their toString text.
	  if(!YFCCommon.isVoid(stingvalue) && ret.getType()==6)
		  stingvalue =  YDate.newDate((Long)ret.getValue()).getString();     
	  // The property is replaced by a new type 0 ConfigValue holding the text, so this method
	  // returns either null or that new value.
	  ret = new ConfigValue(stingvalue,0);
	  return ret;

    }
}
