/*
 * Keeps rule actions in the order they were added and lets callers fetch all of them or only those
 * with one ModelAction type code. printData logs each action between opening and closing ACTIONS
 * markers.
 */
package com.selnolia.apps.configurator.model;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

public class ModelActions {
    private static final YFCLogCategory log = YFCLogCategory.instance(ModelActions.class);

    private ArrayList actionsList = new ArrayList(10);
    
    public ModelActions() {
    }

    /**
     * Builds a new list on each call in insertion order; an unknown type code yields an empty
     * list, not null.
     */
    public ArrayList getActions(int type) {
        ArrayList toReturn = new ArrayList(10);
        
        for(int i=0; i<actionsList.size(); i++) {
            if(((ModelAction)actionsList.get(i)).getType() == type) {
                toReturn.add(actionsList.get(i));
            }
        }
        return toReturn;
    }
    

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public ArrayList getActions() {        
        return actionsList;
    }
    
    public void addAction(ModelAction action) {        
        actionsList.add(action);
    }
    
    /** logs the actions at verbose level */
    public void printData() {
        if(log.isVerboseEnabled()) log.verbose("<ACTIONS>");
        for(int i=0; i<actionsList.size();i++) {
            ((ModelAction)actionsList.get(i)).printData();            
        }
        if(log.isVerboseEnabled()) log.verbose("</ACTIONS>");
    }
}
