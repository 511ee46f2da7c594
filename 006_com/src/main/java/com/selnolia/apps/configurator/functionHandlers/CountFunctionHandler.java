/*
 * Rule function "count" adds up the entries that the state matches for the given property pattern.
 * Each entry is weighted by the "_quantity" entry on its own path, or by 1 when there is none. No
 * name or path filtering is applied beyond the state's matching.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;

import java.util.ArrayList;

public class CountFunctionHandler extends AbstractRuleFunctionHandler {
    private static final String m_name = "count";
    public CountFunctionHandler() {
    }

    public String getFuncName() {
        return m_name;
    }

    public int getType() {
        return 1;
    }

    /**
     * Always returns a type 1 value: 0.0 when the state returns null or an empty list; entries
     * with quantities 3, 2 and none give 3 + 2 + 1 = 6.0.
     */
    public IValue handle(IState state, String prop) {
        int count = 0;      // default is no counting

        ArrayList props = state.buildMatchingEntriesList(prop); //get all properties matching the path
        if (props != null) {
            for (int i=0; i<props.size(); ++i) {
                IStateEntry se = (IStateEntry)(props.get(i));
                IStateEntry qtyEntry = null;
                int qty = 1;

                if ((qtyEntry = state.getStateEntry(se.getPath(), "_quantity")) != null) {
                    Integer intVal = (Integer)qtyEntry.getProperty().getValue();
                    // The quantity must be stored as an Integer; any other value type throws
                    // ClassCastException to the caller.
                    qty = intVal.intValue();
                }

                count += qty;
            }
        }
        return new ConfigValue(new Double(count), 1);
    }

}
