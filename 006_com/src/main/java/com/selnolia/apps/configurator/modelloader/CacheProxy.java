package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.BadCacheElementException;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.apps.configurator.util.Assert;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

/**
 * Pool of cloned models for one key; getModel and returnModel are synchronized, while the counters
 * are also read by unsynchronized getters.
 */
class CacheProxy {

    private static final YFCLogCategory log = YFCLogCategory.instance(CacheProxy.class);

    protected String m_key;
    protected IModelBean m_templateItem;

    /**
     * Idle models ready to hand out; never holds the template itself or the same model twice.
     */
    protected ArrayList m_pooledElements;

    /**
     * Counts clones made on demand because the pool was empty; reset by clear but not by a
     * template change.
     */
    protected int m_exceedCount;

    protected int m_maxItems;

    protected int m_peakItems;

    /**
     * Models created since the last rebuild, whether pooled or checked out; getBalance compares it
     * with the pool size.
     */
    protected int m_numItems;


/**
 * Constructor, this sets up the internals for this pool of models. It takes the key for
 * this pool, a template model and the number of preloaded entries to seed the pool
 *
 * @param key The alternate model identifier
 * @param templateItem The model to model the pool off of
 * @param maxItems The size of the pool
 *
**/
    public CacheProxy(String key, IModelBean templateItem, int maxItems) {
        // Fields are reset before the assertions so the object has defined values even if an
        // assertion does not throw.
        m_key = null;
        m_templateItem = null;
        m_pooledElements = new ArrayList();
        m_exceedCount = 0;
        m_maxItems = 0;
        m_peakItems = 0;
        m_numItems = 0;

        Assert.assertion(key != null);
        Assert.assertion(templateItem != null);
        Assert.assertion(maxItems > 0);

        m_key = key;
        m_templateItem = templateItem;
        m_maxItems = maxItems;
        m_numItems = 0;
        try{
            // A positive "CONFIG: POOL SIZE" on the template overrides the maxItems argument;
            // fractions are truncated, so 3.7 gives 3, and 0.5 passes the check but gives a pool
            // of 0.
            Double modelPoolSize = m_templateItem.getNumericProperty("CONFIG: POOL SIZE");
            if (modelPoolSize != null) {
                if (modelPoolSize.doubleValue() > 0) {
                    m_maxItems = modelPoolSize.intValue();
                }
            }
        }catch(BadTypeException bte) {
            log.error( "CONFIG: POOL SIZE should be a numeric property, but we got a BadTypeException when we used it");
        }
        // Preloading runs after the size override so the pool is seeded to the final maximum.
        constructCopies();

        log.verbose( "CREATEDPOOL '" + getKey() + "'  [" + m_maxItems + "/" + m_numItems + "/" + m_peakItems + "/" + m_exceedCount + "]" );
    }

/**
 * Clears out the cache with the identifier key
 *
**/
    public void clear() {
	// The peak count is kept, so getPeakItems still reports the high-water mark after a clear.
	m_pooledElements.clear();
	m_numItems = 0;
	m_exceedCount = 0;
    }

/**
 * Returns the peak number of models that were created
 *
 * @return the peak number of models that were created.
 *
**/
    public int getPeakItems() {
        return m_peakItems;
    }

/**
 * Returns the set maximum number of items the system should keep alive
 *
 * @return The maximum number of items to keep alive (and in the pool)
 *
**/
    public int getMaxItems() {
	return m_maxItems;
    }
    /**
     * Returns the number of models created for this pool
     *
     * @return The number of models created for this pool
     *
    **/
        public int getNumItems() {
            return m_numItems;
        }
/**
 * Returns the lastModified date of the model which this cachePool was built on.
 * The template item is the model used to clone from.
 *
 * @return The time the model file was last modified
 *
 * @exception com.selnolia.api.appservices.rulesEngine.BadTypeException
 *
**/
    public long getLastModified()
    throws BadTypeException {
	return m_templateItem.getLastModified();
    }
/**
 * Calculates the total size of the models that are in the pool (includes in use models)
 *
 * @return Size of all items
 *
 * @exception com.selnolia.api.appservices.rulesEngine.BadTypeException
 *
**/
    public long getSize()
	throws BadTypeException {
	String sizeStr = m_templateItem.getStringProperty("_fileSize");
	long sizeLng = Long.parseLong(sizeStr);
	// The template's size is added to the size of every created model; with a "_fileSize" of 1000
	// and 4 models this gives 5000. A missing or non-numeric size makes parseLong throw
	// NumberFormatException.
	return sizeLng * (m_numItems+1);
    }
/**
 * Returns a model for the parent cache. If the pool is empty a new copy is cloned from the template
 *
 * @return A model from the pool or a new clone of the template
 *
**/
    public synchronized IModelBean getModel() {
	IModelBean ret = null;

	if (m_pooledElements.size() > 0) {
	    // Models are handed out first in, first out from the front of the list.
	    ret = (IModelBean)m_pooledElements.remove(0);
            log.verbose( "SATISFIED   '" + getKey() + "'  [" + m_maxItems + "/" + m_numItems + "/" + m_peakItems + "/" + m_exceedCount + "] " + ret);

	} else {
	    // An empty pool never blocks; it clones a new model, which is counted as both created and
	    // exceeded.
	    ret = (IModelBean)m_templateItem.clone();
	    m_numItems++;
	    if (m_numItems > m_peakItems) {
		m_peakItems = m_numItems;
            }
            m_exceedCount++;
            log.verbose( "EXCEEDED    '" + getKey() + "'  [" + m_maxItems + "/" + m_numItems + "/" + m_peakItems + "/" + m_exceedCount + "] " + ret);
	}

	return ret;
    }

/**
 * Fills the pool with copies of the template, up to the maximum number of items
 *
**/
    private void constructCopies() {
        // Adds m_maxItems clones on top of the current count; callers reset m_numItems first when
        // rebuilding.
        for (int i = 0; i < m_maxItems; i++) {
            IModelBean aCopy = (IModelBean)m_templateItem.clone();
            m_numItems++;
            if (m_numItems > m_peakItems) {
                m_peakItems = m_numItems;
            }
            m_pooledElements.add(aCopy);
        }
    }

/**
 * Returns the given model to the pool. A newer model replaces the template and rebuilds
 * the pool, an older one is ignored, and a model is discarded when the pool is full.
 *
 * @param m The element to return back to the cachepool
 *
 * @exception com.selnolia.api.appservices.rulesEngine.BadTypeException
 * @exception com.selnolia.api.apps.configurator.BadCacheElementException if the element is
 * the template or already in the pool
 *
**/
    public synchronized void returnModel(IModelBean m)
	throws BadTypeException, BadCacheElementException {
	// The time is read before the identity checks, so a model whose getLastModified fails throws
	// BadTypeException first.
	long modTime = m.getLastModified();

	if (m_templateItem == m) {
	    throw new BadCacheElementException("Element being added to the cache is the template item for the cache");
	}
	if (m_pooledElements.contains(m)) {
	    throw new BadCacheElementException("Element being added to the cache is already in the cache");
	}
	// Models older than the template are silently dropped and not counted down.
	if (modTime >= getLastModified()) {

	    if (modTime > getLastModified()) {
		// drop the older items, add this one to the cache
                m_templateItem = m; // the returned model becomes the new template
		m_numItems = 0;
		m_pooledElements.clear();
                m_peakItems = 0;
        try{
            Double modelPoolSize = m_templateItem.getNumericProperty("CONFIG: POOL SIZE");
            if (modelPoolSize != null) {
                if (modelPoolSize.doubleValue() > 0) {
                    m_maxItems = modelPoolSize.intValue();
                }
            }
        }catch(BadTypeException bte) {
            log.error( "CONFIG: POOL SIZE should be a numeric property, but we got a BadTypeException when we used it");
        }
        constructCopies();
        log.verbose( "FILECHANGE  '" + getKey() + "'  [" + m_maxItems + "/" + m_numItems + "/" + m_peakItems + "/" + m_exceedCount + "] " + m);
	    } else {
		if (m_pooledElements.size() < m_maxItems) {
		    m_pooledElements.add(m);
                    log.verbose( "RETURNED    '" + getKey() + "'  [" + m_maxItems + "/" + m_numItems + "/" + m_peakItems + "/" + m_exceedCount + "] " + m);
		} else {
                    // A full pool discards the model, and the creation count drops only while it
                    // is above the maximum, so on-demand clones are counted away but the preloaded
                    // ones are not.
                    if (m_numItems > m_maxItems)
                        m_numItems--;

                    log.verbose( "DISCARDED   '" + getKey() + "'  [" + m_maxItems + "/" + m_numItems + "/" + m_peakItems + "/" + m_exceedCount + "] " + m);
                }
	    }
	}
    }

    /**
     * Retrieves the key for this particular cache
     *
     * @return The key for the cache
     *
     **/
    public String getKey() {
        return(m_key);
    }


    /**
     * This is a quick balance check to determine if the number of things that were
     * checked out align properly with those that were in the pool
     *
     * @return 0 if the cache is in balance, anything else is a warning sign
     *
     **/
    public int getBalance() {
        // A positive value is the number of models currently checked out; for example, 5 created
        // with 3 pooled gives 2.
        return (m_numItems - m_pooledElements.size());
    }

    /**
     * Returns the total number of times the pool was exceeded in size
     *
     * returns the total number of times a NEW item had to be created since
     * there were not enough in the pool to service requests
     *
     **/
    public int getExceeded() {
        return (m_exceedCount);
    }

}
