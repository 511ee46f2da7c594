/*
 * Rule function "childsum" adds up the numeric values of the state entries that share a given name
 * and lie at or below the current item. Each value is multiplied by the "_quantity" entry on the
 * entry's own path, or by 1 when there is none. The candidates come from the state's
 * matching-entries list. Type 3 values are read as Integer and type 1 values as Double, and any
 * other type is skipped. The total is returned as a type 1 value, or null when the state gives no
 * list.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;

import java.util.ArrayList;

public class ChildSum extends AbstractRuleFunctionHandler {
    
    private static final String m_name = "childsum";
    
    public ChildSum() {}
    
    public String getFuncName() { return m_name; }
    
    public int getType() { return 1; }
    
    /**
     * Example: on item "Car", "Car.A.weight" = 2.5 with _quantity 2 and "Car.B.weight" = 3 with no
     * quantity give 2.5*2 + 3*1 = 8.0.
     */
    public IValue handle(IState state, String propname) {
        IItemBean curItem = (IItemBean)state.getCurrentObject();
        String path = curItem.getFullName() + "." + m_name;
        IValue ret = null;
        
        double sumValue = 0.;
        
        ArrayList propList = state.buildMatchingEntriesList(propname);
        // The trailing "." on both paths restricts matches to the current item and its
        // descendants, so "Carton" does not match "Car".
        String curPath = curItem.getFullName() + ".";
        
        if (propList != null) {
            for (int i=0; i<propList.size(); ++i) {
                IStateEntry se = (IStateEntry)propList.get(i);
                IProperty prop = se.getProperty();
                String seName = se.getName();
                String sePath = se.getPath() + ".";
                
                IStateEntry qtyEntry = null;
                int qty = 1;
                
                // Any entry with a _quantity entry on its path must hold an Integer there, even if
                // the entry is later skipped by the name or type test.
                if ((qtyEntry = state.getStateEntry(se.getPath(), "_quantity")) != null) {
                    Integer intVal = (Integer)qtyEntry.getProperty().getValue();
                    qty = intVal.intValue();
                }				
                
                if (prop.getType() == 3 && seName.equals(propname) && sePath.startsWith(curPath)) {
                    Integer d = (Integer)prop.getValue();
                    sumValue += d.intValue() * qty;
                } else if (prop.getType() == 1 && seName.equals(propname) && sePath.startsWith(curPath)) {
                    Double d = (Double)prop.getValue();
                    sumValue += (d * qty);
                }
            }
            ret = new ConfigValue(new Double(sumValue), 1);
        }
        return ret;
    }
}
