/*
 * Rule function "length" returns the character count of a string property as a type 1 numeric
 * value. It reads a state entry under the given name first, and falls back to the current item's
 * own string property when no such entry exists.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;

public class LengthFunctionHandler extends AbstractRuleFunctionHandler {
    private static final String m_name = "length";

    
    public String getFuncName() {
        return m_name;
    }

    public int getType() {
        return -4;
    }

    /**
     * Results: a null name gives 0, a state entry whose property is missing, not type 0, or null
     * gives 0, and a found string "abcd" gives 4.0.
     */
    public IValue handle(IState state, String prop) {
        int ret = 0;

        if (prop != null) {
            IStateEntry s = state.getStateEntry(prop);
            if (s != null) {
                IProperty p = s.getProperty();
                if (p != null && p.getType() == 0) {
                    String v = (String)p.getValue();
                    if (v != null) {
                        ret = v.length();
                    }
                }
            } else {
                // Only reached when the state has no entry under this name; the name is then read
                // as a string property of the current item.
                IItemBean ib = (IItemBean)state.getCurrentObject();
                try {
	                String value = ib.getStringProperty(prop);
	                if (value != null) {
	                    ret = value.length();
	                }
                } catch (BadTypeException bte) {
                	// A property that exists but cannot be read as a string yields -1, setting it
                	// apart from an absent or empty value, which both give 0.
                	ret = -1;
                }
            }
        }
        return new ConfigValue(new Double(ret), 1);
    }
}
