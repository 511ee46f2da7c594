package com.selnolia.dcm.core;

import com.selnolia.api.dataservices.IData;
import com.selnolia.api.dataservices.QueryData;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * A container for holding data objects.  
 * a.) Assists the developer in providing data to an appObject.  
 * b.) Assists the appObject in returning data to the requester through a JSP or EJB.
 */
public interface BizObjTable
{
    // BizObject access API
	public Iterator beansIterator();    
	/**
	 * Returns every bean whose bizobj name equals the type; the result can be empty.
	 */
	public IData [] getAllBeans(String type);
    /**
     * Returns one bean with the given bizobj name, or null when none matches.
     */
    public IData getBean(String type);
    public void putBean(IData bean);
    public String toString();
	public void append( BizObjTable table );
	public Enumeration elements(); 
    //extensions:
    public int size();
	public boolean isEmpty();
    public SelnoliaSession getSession();
	public void setSession( SelnoliaSession session );
    public SelnoliaRequest getRequest();
	public void setRequest(SelnoliaRequest request);
	public void setQueryData( QueryData data );
	public QueryData getQueryData();
	/**
	 * Returns the first bean that is an instance of the class, or null.
	 */
	public IData getBean( Class c );	    
}
