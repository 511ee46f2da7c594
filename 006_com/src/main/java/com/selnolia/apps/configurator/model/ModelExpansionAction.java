/*
 * Groups ModelExpansion picks under one formula for an expansion action, which has type code 0.
 * Expansions keep the order in which they are added, and printData logs them in that order between
 * opening and closing markers.
 */
package com.selnolia.apps.configurator.model;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

public class ModelExpansionAction implements ModelAction
{
    private static final YFCLogCategory log = YFCLogCategory
    .instance(ModelExpansionAction.class);
    /**
     * Holds ModelExpansion objects, and is accessed only through casts.
     */
    private ArrayList expansionList = new ArrayList(10);
    private String expansionFormula = null;
    
    public void addExpansionObject(ModelExpansion expansionObject)
    {
        expansionList.add(expansionObject);
    }
    /**
     * Min and max go through Double.parseDouble and throw NumberFormatException if they are not
     * numeric; qty is kept as formula text.
     */
    public void addExpansionObject(String min, String max, String qty, String item)
    {
		expansionList.add( new ModelExpansion(Double.parseDouble(min),
											Double.parseDouble(max),
											qty,
											item) );
    }
    
    /**
     * Returns the list itself, so changes a caller makes to it change this action.
     */
    public ArrayList getExpansions()
    {
        return expansionList;
    }
    public void setFormula (String formula)
    {
        expansionFormula = formula;
    }
    public String getFormula()
    {
        return expansionFormula;
    }
    public int getType()
    {
        return 0;
    }
    public void printData()
    {
		if (log.isVerboseEnabled()) log.verbose("<ExpansionAction>");
    	for(int i=0;i<expansionList.size();i++)
    	{
    	    ((ModelExpansion)expansionList.get(i)).printData();
    	}
		if (log.isVerboseEnabled()) log.verbose("</ExpansionAction>");
    }
}
