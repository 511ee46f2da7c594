/*
 * Holds IData beans in a Vector in insertion order and answers lookups by bizobj name. Results are
 * cached in a Hashtable whose keys are the name joined to getTag (single bean) or getAllTag
 * (array). putBean removes both cache keys for the new bean's name before appending, which keeps
 * the cached results in step with the vector. getBean(Class) always scans the vector and never
 * uses the cache.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.dataservices.IData;
import com.selnolia.dcm.core.impl.BizObjTableCachedVector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class BeanTableDefault extends BizObjTableCachedVector
{	
	/**
	 * Every scan walks this vector from the start, so the earliest added match is the one found.
	 */
	Vector vecBeans;
	/**
	 * Values are either a single IData or an IData[]; each lookup checks which kind it gets.
	 */
	Hashtable cacheBeans;
	
	/**
	 * s sets the initial capacity of both the superclass storage and the bean vector.
	 */
	public BeanTableDefault( int s) 
	{
		super( s );
		vecBeans = new Vector( s );
		cacheBeans = new Hashtable();
	}
	public BeanTableDefault() 
	{
		vecBeans = new Vector();
		cacheBeans = new Hashtable();
	}
	
    /**
     * Returns the first bean that is an instance of c, or null when none matches. It also returns
     * null on any exception, for example a NullPointerException from isInstance when c is null.
     */
    public IData getBean(Class c)
    {
		try 
		{
			Enumeration e = vecBeans.elements();
			while( e.hasMoreElements() ) 
			{
				Object obj = e.nextElement();
				if( obj != null && obj instanceof IData ) 
				{
					IData bean = (IData)obj;
					if( c.isInstance( bean )) 
					{
						return bean;
					}					
				}			
			}
			return null;
		}
		catch( Exception ex ) 
		{
			return null;
		}
    }
    
	public Iterator beansIterator()
	{
		return vecBeans.iterator();
	}
	
    public IData [] getAllBeans(String type) {
        Object obj = cacheBeans.get( type + getAllTag );
        IData beans [] = null;
        // A cached array is returned as is, so all callers share the same array. An empty array is
        // cached as well, so a name with no beans is not scanned again until putBean adds a bean
        // with that name.
        if( obj != null && obj instanceof IData[] ) {
            beans = (IData [])obj;
            return beans;
        }
        Vector matchedVector = new Vector();        
        Enumeration e = vecBeans.elements();
        while( e.hasMoreElements()) {
            obj = e.nextElement();
            if( obj != null && obj instanceof IData ) {
                IData bean = (IData)obj;
                // The match is an exact, case-sensitive comparison of the bean's bizobj name.
                if( bean.getBizobjName().equals( type )) {
                    matchedVector.addElement( bean );
                }
            }
        }
        // For beans added with names "A", "B" and "A", the type "A" yields a two-element array
        // holding the first and third beans in that order.
        beans = new IData[ matchedVector.size() ];
        matchedVector.copyInto( beans );        
        cacheBeans.put( type + getAllTag, beans );
        return beans;
    }
    
    
    public IData getBean(String type)
    {
        Object obj = null;
        IData bean = null;
        obj = cacheBeans.get( type + getTag );
        // Only hits are cached. A miss leaves no entry, so repeated lookups of an absent name
        // rescan the vector each time.
        if( obj != null && obj instanceof IData ) {
            bean = (IData) obj;
            return bean;
        }
        Enumeration e = vecBeans.elements();
        while( e.hasMoreElements()) {
            obj = e.nextElement();
            if( obj != null && obj instanceof IData ) {
                bean = (IData)obj;
                if( bean.getBizobjName().equals( type )) {
                    cacheBeans.put( type + getTag, bean );
                    return bean;
                }
            }
        }
        return null;
    }

    public void putBean(IData bean) {
    	// Null beans are dropped, so putBean never places null in the vector.
    	if (bean == null) return;
        // Without this step, a cached array for the same name would stay stale and leave out the
        // bean being added.
        invalidateCacheBean( bean );
        vecBeans.addElement( bean );
    }
            
    void invalidateGetCacheBean( IData bean ) {
        cacheBeans.remove(bean.getBizobjName()+getTag);
    }
    void invalidateGetAllCacheBean( IData bean ) {
        cacheBeans.remove( bean.getBizobjName()+getAllTag);            
    }
    void invalidateCacheBean( IData bean ) {
        invalidateGetCacheBean( bean );
        invalidateGetAllCacheBean( bean );
    }

	public Enumeration elements() 
	{ 
		return vecBeans.elements(); 
	}
	/**
	 * Copies only the IData elements of the other table, through addElement; any other objects are
	 * skipped.
	 */
	public void append( BizObjTable table ) 
	{
	    Enumeration e = table.elements();
	    while( e.hasMoreElements()) 
	    {
	        Object object = e.nextElement();
	        if( object instanceof IData) 
	        {
	            IData bean = (IData) object;
	            addElement(bean);
	        }
	    }
	}
	
	public int size()
	{
		 return vecBeans.size();
	}
	
	public boolean isEmpty()
	{
		 return vecBeans.isEmpty();
	}
	
	public IData elementAt( int index )
	{
		 return (IData)vecBeans.elementAt(index);
	}
	
	public Vector getVector()
	{
		// The caller gets a copy, so changes to the returned Vector do not touch this table.
		return new Vector( vecBeans );
	}

	/**
	 * Debug dump that lists each bean with its class name, then each cache key with its value. Any
	 * entry that is neither IData nor IData[] is printed as UNKNOWN_TYPE.
	 */
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		pw.println("");
		pw.println("Vector {");
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			Object obj = e.nextElement();
			if (obj != null && obj instanceof IData) {
				IData bean = (IData) obj;
				pw.println("  " + bean.getClass().getName() + ", "
						+ bean);
			} else {
				pw.println("  " + "UNKNOWN_TYPE" + ", "
						+ obj);
			}
		}
		pw.println("}");

		pw.println("Cache {");
		Enumeration e1 = cacheBeans.keys();
		while (e1.hasMoreElements()) {
			Object key = e1.nextElement();
			Object obj = cacheBeans.get(key);
			if (obj != null
					&& (obj instanceof IData || obj instanceof IData[])) {
				pw.println("  " + (String) key + ", "
						+ obj);
			} else {
				pw.println("  " + "UNKNOWN_TYPE" + ", "
						+ obj);
			}
		}
		pw.println("}");

		String Results = sw.toString();
		return Results;
	}
}
