/*
 * Keeps a bounded list of model beans in insertion order, oldest at index 0, and hands them out by
 * cache key. A lookup removes the entry it returns, so each cached model goes to one caller until
 * it is put back. put evicts from the front, appends at the end, and re-reads the configured size
 * first, so a changed cacheSize applies from the next put.
 */
package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.BadCacheElementException;
import com.selnolia.api.apps.configurator.CacheConsistencyException;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

public class SimpleCache extends ConfigCache{
    
    // current model in cache
    private ArrayList m_modelCache = new ArrayList();

    // cache size
    private int m_maxCacheSize = 64;

  
	private static final YFCLogCategory log = YFCLogCategory
			.instance(SimpleCache.class);
    public SimpleCache()
    {
        updateSettings();
    }
    
    private void updateSettings()
    {
        // A non-numeric value makes parseInt throw NumberFormatException out of the constructor or
        // put.
        String cacheSize = ConfigUtils.getProperty("cacheSize", "64");
        int v = Integer.parseInt(cacheSize);
        
        // A zero or negative value is logged and ignored, so the previous limit, 64 at first,
        // stays in force.
        if ( v > 0 ) {
          m_maxCacheSize = v;
        }
        else{
            log.error("SimpleCache.cacheSize is set to 0 or less, it must be greater than 0, using the default value instead");
        }
    }
    
    protected synchronized int size()
    {
        return m_modelCache.size();
    }
    
    protected synchronized IModelBean get(int i)
    {
        return (IModelBean) m_modelCache.get(i);
    }
    
    public synchronized IModelBean get(String key) throws CacheConsistencyException
    {
        IModelBean ret = null;

        try
        {
          // scan for elements with an equal key, return the first one we find otherwise return null
          for (int i = m_modelCache.size() - 1; i >= 0 && ret == null; i--)
          {
              // Scanning from the newest entry back returns the most recently put model whose
              // "_cacheKey" matches; older copies under that key stay for later calls.
              IModelBean element = (IModelBean) m_modelCache.get(i);
              String    cacheKey = element.getStringProperty("_cacheKey");
    
              if (key.equals(cacheKey) )
              {
                  // found the first one, then stop searching, remove it from the cache
                  ret = element;
                  // Removing the hit gives the model to this caller alone; a second get for the
                  // same key returns an older copy or null.
                  m_modelCache.remove(i);
                  log.info("FOUND       '"+key+"'");
              }
          }
          if ( ret == null)
          {  log.info("NOTFOUND    '"+key+"'");}
        }
        catch (BadTypeException bte)
        {
          throw new CacheConsistencyException("Cache contains a model with a bad property", bte);
        }
        return ret;
    }

    public synchronized void put(IModelBean model) throws BadCacheElementException
    {
        Object otherModel = null;
        String key = null;
        
        // Putting the same instance in twice causes
        // hard to find cache problems, so reject it
        if ( m_modelCache.contains(model) ){
            throw new BadCacheElementException("Element being added to the cache is already in the cache");
        }
        
        updateSettings(); // check changes for next cycle
        
        // Evicting while size is at or above the limit leaves room for one more, so after the add
        // size never exceeds it: with a limit of 3 and 3 entries, one oldest entry is dropped and
        // the add brings it back to 3. Lowering cacheSize from 64 to 10 with 64 entries drops 55
        // here.
        while( m_modelCache.size() >= m_maxCacheSize )
        {
            try{
              otherModel = m_modelCache.remove(0);
              // get the cache key for whatever we removed
              key = ((IModelBean)otherModel).getCacheKey();
              log.info("LRUFLUSH    '"+key+"'");
            }
            catch(Exception e){
            	// A failure reading the evicted key is only logged; the entry is already removed.
            	log.error("error", e);
            }

        }
        
        try{
            // get the cache key for the thing we are adding in
            key = model.getCacheKey();
        }
        catch(Exception e){
        	log.error("error", e);
        }
        
        // The model is added even if its key could not be read.
        m_modelCache.add(model);
        log.info("ADDING      '"+key+"'");
    }

    public synchronized IPropertyList getStatus()
    {
        IPropertyList ret = super.getStatus();

        ret.set("cache.maxsize",m_maxCacheSize);
        
        return ret;
    }

    public synchronized void clear(boolean cacheOnly)
    {
        // The flag is ignored; every entry is dropped.
        m_modelCache.clear();
    }
    
    public synchronized void clear(String key) throws CacheConsistencyException
    {   
        try{
            
            // Walking backwards lets remove(i) run without shifting unvisited entries, and every
            // entry with the key is removed, not just one as in get.
            for( int i = m_modelCache.size()-1; i >= 0; i-- )
            {
              IModelBean element = (IModelBean) m_modelCache.get(i);
              String    cacheKey = element.getCacheKey();      
              
              if ( key.equals(cacheKey) ) {
              	m_modelCache.remove(i);
              }
            }
        }
        catch (BadTypeException bte){
          throw new CacheConsistencyException("Cache contains a model with a bad property", bte);
        }
    }
}
