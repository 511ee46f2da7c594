/*
 * Holds the settings for an assignment action: a property name, a formula and an item path.
 * Nothing here reads or evaluates them.
 */
package com.selnolia.apps.configurator.model;

public class ModelAssignmentAction implements ModelAction
{
    protected String m_propName = null;
    protected String m_formula = null;
    protected String m_itemPath = null;
    


    
    public ModelAssignmentAction()
    {
    }
    public int getType()
    {
    	// Type code 2 sets this apart from the other ModelAction kinds in this package: expansion
    	// 0, message 1, stop 3 and perform-filter 5.
    	return 2;
    }
    public void setFormula(String formula)
    {
		m_formula = formula;
    }
    public String getFormula()
    {
		return m_formula;
    }
    public void setPropertyName(String prop)
    {
		m_propName = prop;
    }
    public String getPropertyName()
    {
		return m_propName;
    }
    public void setItemPath( String itemPath )
    {
		m_itemPath = itemPath;
    }
    public String getItemPath()
    {
		return m_itemPath;
    }
	public void printData() {}
}
