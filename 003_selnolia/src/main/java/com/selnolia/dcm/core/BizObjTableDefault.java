/*
 * Stores IData beans in a Vector and finds them by bizobj name through a Hashtable cache. The
 * cache keys are the name joined to getTag for the first match and to getAllTag for the full match
 * array. putBean clears both keys for the bean's name before appending, so the next lookup
 * rebuilds them.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.dataservices.IData;
import com.selnolia.dcm.core.impl.BizObjTableCachedVector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class BizObjTableDefault extends BizObjTableCachedVector {
	/**
	 * Insertion-ordered bean store that every lookup scans.
	 */
	Vector vecBeans;
	/**
	 * Maps name-plus-tag keys to one IData or to an IData[].
	 */
	Hashtable cacheBeans;
	
	public BizObjTableDefault( int s) {
		super( s );
		vecBeans = new Vector( s );
		cacheBeans = new Hashtable();
	}
	public BizObjTableDefault() {
		vecBeans = new Vector();
		cacheBeans = new Hashtable();
	}
	
    /**
     * Uncached linear scan returning the first instance of c. It returns null when nothing matches
     * or when any exception occurs.
     */
    public IData getBean(Class c)
    {
		try {
			Enumeration e = vecBeans.elements();
			while( e.hasMoreElements() ) {
				Object obj = e.nextElement();
				if( obj != null && obj instanceof IData ) {
					IData bean = (IData)obj;
					if( c.isInstance( bean )) {
						return bean;
					}					
				}			
			}
			return null;
		} catch( Exception ex ) {
			return null;
		}
    }
    
	public Iterator beansIterator() {
		return vecBeans.iterator();
	}
	
    public IData [] getAllBeans(String type) {
        Object obj = cacheBeans.get( type + getAllTag );
        IData beans [] = null;
        // The cached array is shared with every caller, and an empty result is cached too.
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
                if( bean.getBizobjName().equals( type )) {
                    matchedVector.addElement( bean );
                }
            }
        }
        // For stored beans named "X", "Y" and "X", the type "X" produces the first and third beans
        // in insertion order.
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
        // Lookup misses are never cached, so an absent name costs a full scan on every call.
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
    	// A null bean is ignored, so it neither enters the vector nor clears any cache entry.
    	if (bean == null) return;
        // Clearing both keys first means neither getBean nor getAllBeans can return a result that
        // predates this bean.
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

    public Enumeration elements() {
        return vecBeans.elements();
    }

    public int size() {
        return vecBeans.size();
    }

    public boolean isEmpty() {
        return vecBeans.isEmpty();
    }

}
