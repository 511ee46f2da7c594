/*
 * Rule function "checkwslookup" checks that the current item names a web-service lookup table, and
 * that the state holds every argument that table needs. For each argument, the state must have an
 * entry with a matching type. The outcome is returned as a numeric value, where 1 means everything
 * matched and zero or negative codes tell which check failed.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;

import java.util.ArrayList;

public class CheckLookupFunctionHandler extends AbstractRuleFunctionHandler {
    private static final String m_name = "checkwslookup";
    public CheckLookupFunctionHandler() { }
    
    public String getFuncName() {
        return m_name;
    }
    
    public int getType() {
        return 1;
    }
    
    /**
     * Result codes: 1 all arguments present with matching types, 0 a missing or mistyped argument
     * or any exception, -1 no table under that name, -2 the property is absent, not type 0, or
     * null, -3 no current object, -4 a null property name.
     */
    public IValue handle(IState state, String prop) {
        int count = 1; // assume it's ok
        // check to see if we have this property, if it's a string, 
        // see if we can find it in the lookup tables
        // if we can, then validly configured - else invalid
        try {
            if (prop != null) {
                IItemBean ib = (IItemBean)state.getCurrentObject();
                if (ib != null) {
                    IProperty p = ib.getProperties().get(prop);
                    if (p == null || p.getType() != 0 || p.getValue() == null) {
                        count = -2;
                    } else {
                        // A type 0 value is read as a String and used as the table name.
                        String tableName = (String)p.getValue();
                        WebServiceLookupHelper lookupTable = WebServiceLookupHelper.getTable(tableName);
                        if (lookupTable != null) {
                            ArrayList lookupArguments = lookupTable.getTableLookupArguments();
                            if (lookupArguments != null) {
                                // The count > 0 guard stops the loop at the first argument that
                                // fails, leaving the result at 0.
                                for (int i=0; i<lookupArguments.size() && count > 0; ++i) {
                                    WebServiceLookupMetaData tlmd = (WebServiceLookupMetaData)lookupArguments.get(i);
                                    String propName = tlmd.getPropertyName();
                                    IStateEntry se = state.getStateEntry(propName);
                                    // Each argument must exist as a state entry under its property
                                    // name, with a property whose type equals the type the
                                    // metadata declares.
                                    if (se == null || se.getProperty() == null || se.getProperty().getType() != tlmd.getType()) count = 0;
                                }
                            }
                        } else {
                            count = -1;
                        }
                    }
                } else {
                    count = -3;
                }
            } else {
                count = -4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        // Every path, including the exception path, returns a value of type 1 holding the code as
        // a Double.
        return new ConfigValue(new Double(count), 1);
    }

}
