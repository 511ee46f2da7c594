/*
 * An action with type code 5 that holds a filter name and a domain name. Both start as null and
 * are only stored and returned here.
 */
package com.selnolia.apps.configurator.model;

public class ModelPerformFilterAction implements ModelAction
{
    protected String    m_filterName    = null;
    protected String    m_domainName   = null;
    

    public ModelPerformFilterAction()
    {
    }
    public int getType()
    {
    	return 5;
    }
    public void setFilterName(String filter)
    {
		m_filterName = filter;
    }
    public String getFilterName()
    {
		return m_filterName;
    }
    public void setDomainName( String domain )
    {
		m_domainName = domain;
    }
    public String getDomainName()
    {
		return m_domainName;
    }
	public void printData() {}
}
