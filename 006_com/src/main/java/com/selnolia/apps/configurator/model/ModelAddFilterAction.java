/*
 * Describes an add-filter action that names a property and a filter; getType reports
 * ADDFILTER_ACTION so ModelActions can select it.
 */
package com.selnolia.apps.configurator.model;

public class ModelAddFilterAction implements ModelAction {
    
    protected String m_propName = null;
    protected String m_filterName = null;

    /**
     * @see com.selnolia.apps.configurator.model.ModelAction#getType()
     */
    public int getType() {        
        return ModelAction.ADDFILTER_ACTION;
    }
    
    public void setPropertyName(String prop) {
        m_propName = prop;
    }
    
    public String getPropertyName() {
        return m_propName;
    }
    
    public void setFilterName(String filter) {
        m_filterName = filter;
    }
    
    public String getFilterName() {
        return m_filterName;
    }

    /**
     * Logs nothing, so these actions are silent in ModelActions.printData.
     */
    public void printData() {        
    }
}
