package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.BadCacheElementException;
import com.selnolia.api.apps.configurator.CacheConsistencyException;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps two tiers. The first holds models ready to be handed out. The second holds one exemplar
 * per key, which is used to validate incoming models and to clone new copies when the first tier
 * has none.
 */
public class TwoTierCache extends ConfigCache{
    
    public class CacheElement
    {
    	String    m_key = null;
    	IModelBean m_model = null;
    }

    // Every model entering the cache is compared against an exemplar for its key,
    // so inconsistent copies are not cached.
    
    // cached models, as cache key/model slots
    private ArrayList m_modelCache = new ArrayList();
    
    // exemplar models, as cache key/model slots
    private ArrayList m_templateModels = new ArrayList();
    
    // This is the cache key to exemplar model cheap lookup
    private HashMap m_templateMap = new HashMap();
    
    // This is the cache key to flattened property list of the exemplar model,
    // a cheap lookup that's faster than walking the model
    private HashMap m_checkMap = new HashMap();
    
    // cache size
    private int m_maxCacheSize = 64;
    
    // exemplar cache size
    private int m_maxExemplarSize = 64;
    
	private static final YFCLogCategory log = YFCLogCategory
			.instance(TwoTierCache.class);

    /**
     * Flattens a model into a sorted map from "item.path.property" to its property value.
     * Bookkeeping properties such as the cache key, file size, picks, pickmap entries and
     * last-modified date are skipped so they do not make otherwise equal models differ.
     */
    public class BuildModelProps extends WalkModel
    {
    	Map m_tree = new TreeMap();
    
		public BuildModelProps(IModelBean model)
		{
			super(model);
		}
		
		public Map getProps()
		{ return m_tree; }
		
		/**
		 * Each item name on the stack is followed by a dot. For example, the stack {root, opt}
		 * gives "root.opt.", and a property "qty" then becomes "root.opt.qty".
		 */
		public String getPath()
		{
			StringBuffer ret = new StringBuffer();
			String items[] = this.getItemStack();
			
			for( int i = 0; i < items.length; i++ )
			{
				ret.append(items[i]).append(".");
			}
			
			return ret.toString();
		}
		
		/**
		 * This is called by the WalkModel
		 * @see com.selnolia.api.apps.configurator.WalkModel#onItemEntry(com.selnolia.api.apps.configurator.IItemBean)
		 */
		public int onItemEntry(IItemBean item)throws ConfiguratorException
		{
			String path = this.getPath();
			Iterator pi = item.getProperties().keySet().iterator();
			
			while( pi.hasNext() )
			{
				String propName = (String)pi.next();
				IProperty value = item.getProperties().get(propName);
				
				// filter out properties that are not compared
				if( !propName.equals("_cacheKey") &&
					!propName.equals("_fileSize") &&
					!propName.equals("_picks") &&
					(propName.indexOf("_pickmap.") < 0) &&
					!propName.equals("_lastModifiedDate") )
				{
					m_tree.put( 
						// item path
						path + propName,
						// property value
						value
					);	
				}
				
			}
			return 0;
		}
    }
    
    
    public TwoTierCache()
    {
        updateSettings();
    }
    
    /**
     * The exemplar size defaults to whatever cache size was just settled, so when
     * exemplarCacheSize is unset the two sizes are equal. Values of zero or less keep the previous
     * size.
     */
    private void updateSettings()
    {
        // Cache size, this is the ACTUAL Config object in cache
        String cacheSize = ConfigUtils.getProperty("cacheSize", "64");
        int v = Integer.parseInt(cacheSize);
        
        
        if ( v > 0 ) {
          m_maxCacheSize = v;
        }
        else{
            log.error("cacheSize is set to 0 or less, it must be greater than 0, using the default value instead");
        }
        
        // Exemplar cache size, defaults to the regular cache size
        
        cacheSize = Integer.toString(m_maxCacheSize);
        String exemplarCacheSize = ConfigUtils.getProperty("exemplarCacheSize", cacheSize);
        v = Integer.parseInt(exemplarCacheSize);
        
        if ( v > 0 ) {
          m_maxExemplarSize = v;
        }
        else{
            log.error("exemplarCacheSize is set to 0 or less, it must be greater than 0, using the default value instead");
        }
        
    }
    
    protected synchronized int size()
    {
        return m_modelCache.size();
    }
    
    protected synchronized IModelBean get(int i)
    {
    	CacheElement slot = (CacheElement) m_modelCache.get(i);
    	return slot.m_model;
    }
    
    /**
     * The model tier and the exemplar tier are locked separately. A hit in the model tier removes
     * and returns that model. On a miss, a clone of the exemplar is returned and neither tier is
     * changed.
     */
    public IModelBean get(String key) throws CacheConsistencyException
    {
        IModelBean ret = null;
        
        synchronized(m_modelCache)
        {

	        // scan for elements with an equal key, return the first one we find otherwise return null
	        for( int i = m_modelCache.size()-1; i >= 0 && ret == null; i-- )
	        {
	            CacheElement  slot  = (CacheElement) m_modelCache.get(i);
	            String        cacheKey = slot.m_key;
	            
	            if ( key.equals(cacheKey) )
	            {
	            	// FOUND entry? then grab it out
	            	ret = slot.m_model;
	            	
	            	m_modelCache.remove(i);
	            	log.verbose("FOUND       '"+key+"' " + ret);
	            		
	            	break;
	            }
	        }	
        }
        
        if ( ret == null )
        {
        	// not found in the actual cache, clone from the exemplar, pass it back, don't modify the cache
        	IModelBean exemplar = null;
        	
        	synchronized(m_templateModels)
            {
        		exemplar = (IModelBean)m_templateMap.get(key);
            }

        	if ( exemplar == null )
        	{
        		log.verbose("NOTFOUND    '"+key+"'");
        	}
        	else
        	{
        		ret = (IModelBean)exemplar.clone();
        		log.verbose("CLONED      '"+key+"' " + ret);
        		
        	}	
        }
        
        return ret;
    }
    
    // take the cache key and pull the exemplar out of cache if it is up to date,
    // otherwise create it from a clone of the model given
    private IModelBean checkExemplar(String key, IModelBean model )
    {
    	CacheElement exemplarSlot = null;
		IModelBean   exemplar = null;
		
		synchronized(m_templateModels)
		{
			exemplar = (IModelBean)m_templateMap.get(key);	
		}
		
		
		
		if ( exemplar != null )
		{
			// rebuild the exemplar if the model is newer than it
			try {
				long exemplarTime = exemplar.getLastModified();
				long modelTime = model.getLastModified();

				if (exemplarTime >= modelTime) {
					// the exemplar is up to date
					return exemplar;
				} else {
					// it's got recent changes, start again and make the exemplar cache again
					clear(key);
				}
			} catch (CacheConsistencyException ex) {
				log.error("Cache contains inconsistent entries");
			}
		}

		exemplarSlot = new CacheElement();
		exemplar = (IModelBean)model.clone();
		exemplarSlot.m_model = exemplar;
		exemplarSlot.m_key = key;

		synchronized(m_templateModels)
		{
			log.verbose("EXEMPLAR +  '"+exemplarSlot.m_key+"' "+exemplarSlot.m_model);

			m_templateModels.add(exemplarSlot);
			m_templateMap.put(key, exemplar);

			// keep the exemplars within the cache size
			while( m_templateModels.size() > m_maxCacheSize )
			{
				// shift off the oldest ones
				exemplarSlot = (CacheElement) m_templateModels.remove(0);
				m_templateMap.remove(exemplarSlot.m_key);
				m_checkMap.remove(exemplarSlot.m_key);

				log.verbose("EXEMPLAR -  '"+exemplarSlot.m_key+"' "+exemplarSlot.m_model);
			}
		}

		return exemplar;
    }
    
    // Calculates the differences between source and copy.
    // Returns true only if both hold the same properties with equal values;
    // matching entries are removed from copy.
    private boolean diff( Map source, Map copy )
    {
    	Iterator sProps = source.keySet().iterator();
    	Iterator cProps = null;
    	boolean ret = true;
    	
    	while ( sProps.hasNext() )
    	{
    		String propName = (String)sProps.next();
    		IProperty left = (IProperty)source.get(propName);
    		IProperty right = (IProperty)copy.get(propName);
    		
    		if( right != null )
    		{
    			Object lov = left.getValue();
    			Object rov = right.getValue();
    			Comparable lv = null;
    			Comparable rv = null;

    			// A null value is treated as "", so null and the empty string compare as equal.
    			if (lov == null) lov = "";
    			if (rov == null) rov = "";
    			
    			if( lov instanceof IListType )
    			{
    				// list values are compared by their string form
    				lv = lov.toString();
    			}
    			else
    			{
    				// assume the value is Comparable
    				lv = (Comparable)lov;
    			}
    			
    			if( rov instanceof IListType )
    			{
    				// list values are compared by their string form
    				rv = rov.toString();
    			}
    			else
    			{
    				// assume the value is Comparable
    				rv = (Comparable)rov;
    			}
    			
    			
    			// Values of different concrete types can make compareTo throw ClassCastException.
    			// In compare() that exception is caught, and the model counts as different.
    			if( lv.compareTo(rv) == 0 )
    			{
    				copy.remove(propName);
    				continue;
    			}
    			else
    			{
    				log.verbose("***DIFF*** =>Model is different for '" + propName + "' exemplar='"+lv.toString()+"' rv='"+rv.toString()+"'");
	        		ret = false;
	        		continue;
    			}
    			
    			
                
    		}
    		else
    		{
    			log.verbose("***DIFF*** =>Model is different from the exemplar, missing property " + propName);
    			ret = false;
    		}
    	}

    	cProps = copy.keySet().iterator();
    	while ( cProps.hasNext() )
    	{
    		String propName = (String)cProps.next();
			IProperty right = (IProperty)copy.get(propName);
			String val = "null";
			if ( (right != null) && (right.getValue() != null) ) {
				val = right.getValue().toString();
			}

			log.verbose("***DIFF*** =>Model is different from the exemplar, it has an added property " + propName + "=" + val);
    		ret = false;
    	}
    	
    	return ret;
    }
    
    // This will check the consistency of all Configs entering the cache
    // against the exemplar for their key.
	private boolean compare(String key, IModelBean exemplar, IModelBean model)
    {
		BuildModelProps exemplarWalker = new BuildModelProps(exemplar);
		BuildModelProps modelWalker = new BuildModelProps(model);
		Map exemplarProps = null;
		Map modelProps = null;
		boolean ret = false;
    	
    	
    	try
    	{
    		// reuse the exemplar properties if cached, otherwise build and cache them
    		synchronized(m_templateModels)
    		{
    			exemplarProps = (Map)m_checkMap.get(key);
    		}
    		if( exemplarProps == null )
    		{	
    			exemplarWalker.doWalk();
    			exemplarProps = exemplarWalker.getProps();
                
    			synchronized(m_templateModels)
    			{
    				// only keep the list if this exemplar is still the current one
    				if( m_templateMap.get(key) == exemplar )
    					m_checkMap.put(key, exemplarProps);
    			}
    		}
    		
    		
    		modelWalker.doWalk();
        	modelProps = modelWalker.getProps();
        	
        	ret = diff(exemplarProps, modelProps);
    	}
    	catch(Exception ex)
    	{
    		log.error("error", ex);
    	}
    	
    	return ret;
    }
    
    /**
     * A model that differs from its key's exemplar is dropped silently. After a newer model
     * replaces the exemplar, it is compared against a clone of itself, so it is accepted.
     */
    public void put(IModelBean model) throws BadCacheElementException
    {
    	IModelBean exemplar = null;
        CacheElement slot = new CacheElement();
        String key = null;

        try
        {
          // get the cache key
          key = model.getCacheKey();
        }
        catch (BadTypeException bte)
        {
          throw new BadCacheElementException("Cache contains a model with a bad property", bte);
        }
        
        // find or create the exemplar for this key
        exemplar = checkExemplar(key, model);
        
        if( compare(key, exemplar, model) == false )
        	return;
        
        slot.m_model = model;
        slot.m_key = key;
        
        synchronized(m_modelCache)
        {
	        // since we can't compare two models (any one could have the very latest version)
	        // we will just try to compare the toStrings. In the case of some models being committed
	        // by two threads, this check ensures the same copy of the model does not get added twice to some cache
	        String uniqueModelNumber = model.toString();
	        
	        for (int i=0; i < m_modelCache.size() ; ++i)
	    	{
	    		CacheElement tempSlot = (CacheElement) m_modelCache.get(i);
	        	// toString() is used as the identity check. A match removes the existing entry and
	        	// throws, so neither copy stays cached.
	        	if ( tempSlot.m_model.toString().equals(uniqueModelNumber) )
	        	{
	        		log.verbose("ERROR       You are adding an element to the cache that already exists in the cache removing both");
	        		m_modelCache.remove(i);
	        		throw new BadCacheElementException("You are adding an element to the cache that already exists in the cache, removing both");
	        	}
	    	}
        
	        m_modelCache.add(slot);
	        log.verbose("ADDED       '"+slot.m_key+"' "+slot.m_model);
	        
	        // The size is re-read after the add, so the trim below already uses any new setting.
	        updateSettings(); // check changes for next cycle

	        while( m_modelCache.size() > m_maxCacheSize )
	        {	        
	          // remove the oldest element
	          CacheElement tempSlot = (CacheElement) m_modelCache.remove(0);
	          key = tempSlot.m_key;
	          log.verbose("LRUFLUSH    '"+key+"' "+tempSlot.m_model);
	          
	        }
        }
    }

    public synchronized IPropertyList getStatus()
    {
        IPropertyList ret = super.getStatus();

        ret.set("cache.maxsize",     m_maxCacheSize);
        ret.set("cache.exemplarMaxsize", m_maxExemplarSize);
        
        for(int i=0; i < m_modelCache.size(); i++)
        {
        	// Indices are zero-padded to four digits so that status keys sort in order, for
        	// example "cache[0007].key".
        	String index = Integer.toString(i);
        	CacheElement element = (CacheElement) m_modelCache.get(i);
        	String    cacheKey = element.m_key;      
        	
        	while( index.length() < 4 )
        		index = "0"+index;
        	
        	ret.set("cache["+index+"].key",cacheKey);
		}
        
        for(int i=0; i < m_templateModels.size(); i++)
        {
        	String index = Integer.toString(i);
        	CacheElement element = (CacheElement) m_templateModels.get(i);
        	String    cacheKey = element.m_key;
        	
        	while( index.length() < 4 )
        		index = "0"+index;
        	
        	ret.set("template["+index+"].key", cacheKey);
		}
        
        return ret;
    }

    /**
     * Passing true empties only the model tier and keeps the exemplars and their cached property
     * lists.
     */
    public synchronized void clear(boolean cacheOnly)
    {
        synchronized(m_modelCache) {
        m_modelCache.clear(); 
        }
        
        if(cacheOnly == false ){
            synchronized(m_templateModels) {
            m_templateModels.clear();
            m_templateMap.clear();
            m_checkMap.clear();
            }
        }
        
    }
    
    /**
     * Matching uses each model's "_cacheKey" property. Removing an exemplar also drops its map
     * entry and its flattened property list.
     */
    public synchronized void clear(String key) throws CacheConsistencyException
    {   
    	log.verbose ("CLEAR       '"+key+"'");
    	
        try{
            
            synchronized(m_modelCache) {
            for( int i = m_modelCache.size()-1; i >= 0; i-- )
            {
            	CacheElement elem = (CacheElement) m_modelCache.get(i);
              IModelBean element = elem.m_model;
              String    cacheKey = element.getStringProperty("_cacheKey");      
              
              if ( key.equals(cacheKey) ){
              	m_modelCache.remove(i);
              }
            }
            }
            
            synchronized(m_templateModels) {
            for( int i = m_templateModels.size()-1; i >= 0; i-- )
            {
            	CacheElement elem = (CacheElement) m_templateModels.get(i);
              IModelBean element = elem.m_model;
              String    cacheKey = element.getStringProperty("_cacheKey");      
              
              if ( key.equals(cacheKey) ) {
              	m_templateModels.remove(i);
              	m_templateMap.remove(key);
              	m_checkMap.remove(key);
              }
            }
            }
        }
        catch (BadTypeException bte){
          throw new CacheConsistencyException("Cache contains a model with a bad property", bte);
        }
    }
}
