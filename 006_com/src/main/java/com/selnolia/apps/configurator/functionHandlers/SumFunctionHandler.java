/*
 * Rule function that adds up the numeric properties matching a pattern, each weighted by a
 * quantity. The total comes back as a Double ConfigValue of type 1 and is 0.0 with no matches.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;

import java.util.ArrayList;

public class SumFunctionHandler extends AbstractRuleFunctionHandler {
                                                                                                                                                                                          
    private final static String m_name = "sum";
    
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
	  double sumValue = 0.0d;
	  
	  ArrayList props = state.buildMatchingEntriesList(prop);
	  if ( props != null) {
		  for (int i=0; i<props.size(); i++) {
			  IStateEntry se = (IStateEntry) props.get(i);
			  IProperty aProp = se.getProperty();
			  
			  IStateEntry qtyEntry = null;
			  
			  // The weight defaults to 1 and is replaced by the Integer value of a "_quantity"
			  // entry looked up with the matched entry's path.
			  int qty = 1;
			  if ((qtyEntry = state.getStateEntry(se.getPath(), "_quantity")) != null) {
				  Integer intVal = (Integer)qtyEntry.getProperty().getValue();
				  qty = intVal.intValue();
			  }
			  
			  // Only types 3 (read as Integer) and 1 (read as Double) add to the total; others are
			  // skipped. Example: 4 of type 3 with quantity 2, plus 1.5 of type 1 with no
			  // quantity, gives 8 + 1.5 = 9.5.
			  if ( aProp.getType() == 3 ) {
				  Integer d = (Integer) aProp.getValue();
				  sumValue += d.intValue() * qty ;
			  }
			  else if ( aProp.getType() == 1 ) {
				  Double d = (Double) aProp.getValue();
				  sumValue += d.doubleValue() * qty;
			  }
		  }
	  }
	
	  return new ConfigValue(new Double(sumValue), 1);
    }
}
