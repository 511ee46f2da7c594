/*
 * Rule function "childcount" counts the state entries with a given name that lie at or below the
 * current item, weighting each by the "_quantity" entry on its own path. The candidates come from
 * the state's matching-entries list and are then filtered by exact name and path prefix. It
 * returns null when the state yields no list.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;

import java.util.ArrayList;

public class ChildCountFuntionHandler extends AbstractRuleFunctionHandler {
    private static final String m_name = "childcount";

    public ChildCountFuntionHandler() {}

    public String getFuncName() { return m_name; }

    public int getType() { return 1; }

	/**
	 * Example: on item "Car", entries "Car.Wheel1.bolt" with _quantity 4 and "Car.Wheel2.bolt"
	 * with no _quantity give 4 + 1 = 5.0.
	 */
	public IValue handle(IState state, String propname) {
        IItemBean curItem = (IItemBean)state.getCurrentObject();
		IValue ret = null;
        
		double count = 0.;
        
		ArrayList propList = state.buildMatchingEntriesList(propname);
		// Appending "." to both paths keeps an entry under "Carton" from matching item "Car",
		// while an entry directly on "Car" still matches.
		String curPath = curItem.getFullName() + ".";
		
		if (propList != null) {
			for (int i=0; i<propList.size(); ++i) {
				IStateEntry se = (IStateEntry)propList.get(i);
				String seName = se.getName();
				String sePath = se.getPath() + ".";

                IStateEntry qtyEntry = null;
                int qty = 1;

                // The quantity is read for every candidate before filtering, and its value must be
                // an Integer or a ClassCastException escapes.
                if ((qtyEntry = state.getStateEntry(se.getPath(), "_quantity")) != null) {
                    Integer intVal = (Integer)qtyEntry.getProperty().getValue();
                    qty = intVal.intValue();
                }				
				if (seName.equals(propname) && sePath.startsWith(curPath)) {
                    count += qty;
                }
			}
            ret = new ConfigValue(new Double(count), 1);
		}
		return ret;
	}
}
