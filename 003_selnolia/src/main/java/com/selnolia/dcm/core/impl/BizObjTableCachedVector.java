/*
 * Implements BizObjTable on top of a Hashtable cache. The cache values drive elements(), size(),
 * isEmpty(), elementAt() and getVector(), while the bean lookups return null. Adding goes from
 * addElement() to putBean(), and append() sends each IData from another table down that same path.
 * toString() prints the cached values first and then each key/value pair. The session, request and
 * query data are separate fields, set and read through their accessors and not tied to the cache.
 */
package com.selnolia.dcm.core.impl;

import com.selnolia.api.dataservices.IData;
import com.selnolia.api.dataservices.QueryData;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaSession;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

//
// Bean lookup and storage are not implemented here; putBean() does
// nothing, so the cache stays empty.
//
public class BizObjTableCachedVector
        implements BizObjTable
{

    Hashtable m_cache;
   
    /**
     * Neither the Vector nor the int argument is read by the constructors; each one only creates
     * an empty Hashtable.
     */
    public BizObjTableCachedVector(Vector v)
    {
        m_cache = new Hashtable(); 
    }

    public BizObjTableCachedVector(int s)
    {
        m_cache = new Hashtable(); 
    }

    public BizObjTableCachedVector()
    {
        m_cache = new Hashtable(); 
    }

    public Enumeration elements()
    {
        return m_cache.elements();
    }

    protected String getTag = "###get()###";
    protected String getAllTag = "###getAll()###";

    // Bean get type methods
    
    public Iterator beansIterator()
    {
        return null;
    }

    public IData[] getAllBeans(String name)
    {
        return null;
    }

    public IData getBean(String name)
    {
        return null;
    }

    public IData getBean(Class clazz)
    {
        return null;
    }


    // Bean put operation method

    public void putBean(IData bean)
    {
    }

    public void addElement(IData element)
    {
        putBean(element);
    }

    public int size()
    {
        return m_cache.size();
    }

    public boolean isEmpty()
    {
        return m_cache.isEmpty();
    }

    public IData elementAt(int index)
    {
        // Each call copies the values into a new Vector, so the order follows Hashtable iteration,
        // and an index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
        return (IData) (new Vector(m_cache.values())).elementAt(index);
    }

    public Vector getVector()
    {
        // The caller gets a fresh copy; adding to or removing from it leaves the cache unchanged.
        return new Vector(m_cache.values());
    }

    public void append(BizObjTable otherList)
    {
        Object o = null;
        // Elements that are not IData are skipped without notice, and a null otherList throws
        // NullPointerException here.
        for (Enumeration e = otherList.elements(); e.hasMoreElements();)
        {
            o = e.nextElement();
            if (o instanceof IData)
            {
                IData bean = (IData) o;
                addElement(bean);
            }
        }
    }

    public String toString()
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        pw.println("");

        pw.println("Vector {");
        for (Enumeration elem = elements(); elem.hasMoreElements();)
        {
            Object obj = elem.nextElement();
            // A null element fails both tests and is printed on the UNKNOWN_TYPE line.
            if (obj != null && obj instanceof IData)
            {
                IData bean = (IData) obj;
                pw.println("  " + bean.getClass().getName() + ", " + bean);
            }
            else
            {
                pw.println("  UNKNOWN_TYPE, " + obj);
            }
        }
        pw.println("}");

        pw.println("Cache {");
        Object key, value;
        for (Enumeration keys = m_cache.keys(); keys.hasMoreElements();)
        {
            key = keys.nextElement();
            value = m_cache.get(key);
            if (value != null &&
                    (value instanceof IData || value instanceof IData[]))
            {
                // The key is cast to String, so a key of another type would throw
                // ClassCastException; an IData[] value prints through the array's default
                // toString.
                pw.println("  " + (String) key + ", " + value);
            }
            else
            {
                pw.println("  UNKNOWN_TYPE, " + value);
            }
        }
        pw.println("}");

        return sw.toString();

    }

    SelnoliaSession m_session;

    public SelnoliaSession getSession()
    {
        return m_session;
    }

    public void setSession(SelnoliaSession session)
    {
        m_session = session;
    }

    SelnoliaRequest m_request;

    public SelnoliaRequest getRequest()
    {
        return m_request;
    }

    public void setRequest(SelnoliaRequest request)
    {
        m_request = request;
    }

    QueryData m_queryData;

    public void setQueryData(QueryData qdata)
    {
        m_queryData = qdata;
    }

    public QueryData getQueryData()
    {
        return m_queryData;
    }
    
    
}
