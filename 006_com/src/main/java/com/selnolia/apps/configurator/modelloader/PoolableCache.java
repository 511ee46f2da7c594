package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.BadCacheElementException;
import com.selnolia.api.apps.configurator.IConfigCache;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

/**
 * Default and Simple Configurator Model cache. 
 * The cache allows a maximum number of elements (cacheSize) and it flushes the
 * least recently used cache elements once that limit size has been reached.
 * The cache key is an arbitrary string which is the model's own cache key
 * string.
 * Each cache entry constains a pool of model objects.
 *
 * see com.selnolia.api.apps.configurator.IConfigCache
 *
 */
public class PoolableCache implements IConfigCache {
  /**
   * Insertion order of m_modelCache doubles as recency order: index 0 is the least recently used
   * entry and the tail is the most recent, so every hit must move its entry to the end.
   */
  private static final YFCLogCategory log = YFCLogCategory.instance(PoolableCache.class);
  private ArrayList m_modelCache = new ArrayList();
  private int m_maxCacheSize = 64;
  private int m_maxPooledElements = 2;

  /**
   * Default Constructor.
   */
  public PoolableCache() {
    updateSettings();
  }

  /**
   * Re-reads cacheSize and maxPoolSize on every call, so property changes take effect at the next
   * put without a restart. A non-numeric value makes Integer.parseInt throw NumberFormatException,
   * and a value of zero or less keeps the previous setting.
   */
  private void updateSettings() {
    String cacheSizeStr = ConfigUtils.getProperty("cacheSize", "64");
    String poolSizeStr = ConfigUtils.getProperty("maxPoolSize", "2");
    int cacheSize = Integer.parseInt(cacheSizeStr);
    int maxPooledElements = Integer.parseInt(poolSizeStr);

    if (cacheSize > 0) {
      m_maxCacheSize = cacheSize;
    } else {
      log.error("cacheSize is set to 0 or less, it must be greater than 0, using the default value instead");
    }

    if (maxPooledElements > 0) {
      m_maxPooledElements = maxPooledElements;
    } else {
      log.error("maxPoolSize  is set to 0 or less, it must be greater than 0, using the default value instead");
    }
  }

  // Implementation
  protected synchronized int size() {
    return m_modelCache.size();
  }

  /**
   * Index-based access in recency order, with 0 being the least recently used; an index outside
   * the list throws IndexOutOfBoundsException.
   */
  protected synchronized IModelBean get(int i) {
    CacheProxy entry = (CacheProxy) m_modelCache.get(i);
    return entry.getModel();
  }

  /**
   * Retrieves a model using a specific key.
   *
   * @param key the key to identify the %model%.
   * @return the model that is associated with the key. Either returns the model
   *    or null if the model is not found.
   */
  public synchronized IModelBean get(String key) {
    // Scans from the tail because recently used keys sit there. The loop stops at the first match,
    // so if a key were ever stored twice only the newest entry is returned.
    IModelBean ret = null;
    for (int i = m_modelCache.size() - 1; i >= 0 && ret == null; i--) {
      CacheProxy entry = (CacheProxy) m_modelCache.get(i);
      String cacheKey = entry.getKey();
      if (key.equals(cacheKey)) {
        // Removing and re-appending the entry marks it most recently used, which protects it from
        // the next LRU flush. A lookup that misses leaves the order unchanged.
        m_modelCache.remove(i);
        m_modelCache.add(entry);
        ret = entry.getModel();
      }
    }

    if (ret == null) {
      log.verbose("NOTFOUND    '" + key + "'");
    }

    return ret;
  }

  /**
   * Append model object at the the end of the cache and perform a LRU flush if
   * necessary to remain within maximum cache entries.
   *
   * @param model the model object that needs be cached.
   * @exception com.selnolia.api.apps.configurator.BadCacheElementException if
   *     if there is something wrong with the specified model.
   */
  public synchronized void put(IModelBean model) throws BadCacheElementException {
    CacheProxy ret = null;
    boolean found = false;

    // Picking up new limits here means a lowered cacheSize trims the cache at the end of this same
    // put.
    updateSettings();

    try {
      //
      // Look to see if model is already in the cache
      //
      String key = model.getCacheKey();
      int i;
      // A key that is already cached does not get a second entry. The model goes back into that
      // entry's pool, and the entry moves to the tail.
      for (i = m_modelCache.size() - 1; i >= 0 && !found; i--) {
        CacheProxy entry = (CacheProxy) m_modelCache.get(i);
        String cacheKey = entry.getKey();
        if (key.equals(cacheKey)) {
          // Just return the model rather than putting it again as this may
          // be excessive
          m_modelCache.remove(i);
          m_modelCache.add(entry);
          entry.returnModel(model);
          found = true;
        }
      }

      if (!found) {
        log.verbose("ADDING      '" + key + "'");
        // The pool size is fixed when the entry is created. A later change to maxPoolSize only
        // affects entries created after it.
        m_modelCache.add(new CacheProxy(key, model, m_maxPooledElements));
      }

      //
      // cache is full, lets flush out the LRU entries.
      //
      if (m_modelCache.size() > m_maxCacheSize) {
        CacheProxy entry = null;
        // The overflow is usually 1 after a single add, but it can be larger if cacheSize was
        // lowered. For example, with 70 entries and a limit of 64, entries 0 to 5 are flushed.
        int amountToRemove = m_modelCache.size() - m_maxCacheSize;

        // Removes from the highest doomed index down to 0, so each removal leaves the lower
        // indices still to be visited in place. Going upward would shift the list and skip
        // entries.
        for (i = amountToRemove - 1; i >= 0; i--) {
          entry = (CacheProxy) m_modelCache.get(i);
          entry.clear();
          log.verbose("LRUFLUSH    '" + entry.getKey() + "'");
          m_modelCache.remove(i);
        }
      }
    } catch (BadTypeException bte) {
      throw new BadCacheElementException("Cache contains a model with a bad property", bte);
    } catch (Exception e) {
      throw new BadCacheElementException("Cannot add element to the cache", e);
    }
  }

  /**
   * Clear the %model% stored in the cache.
   *
   * @param cacheOnly not used; the cache entries are always cleared.
   *
   */
  public synchronized void clear(boolean cacheOnly) {
    m_modelCache.clear();
  }

  /**
   * Clear the %model% associated with a specific key.
   *
   * @param key the key used to identifiy the %model%.
   */
  public synchronized void clear(String key) {
    // Walks backwards so that removing an element does not skip the next one, and every entry with
    // this key is dropped. Unlike the LRU flush, CacheProxy.clear() is not called here.
    for (int i = m_modelCache.size() - 1; i >= 0; i--) {
      CacheProxy entry = (CacheProxy) m_modelCache.get(i);
      String cacheKey = entry.getKey();
      if (key.equals(cacheKey))
        m_modelCache.remove(i);
    }
  }

  /**
   * Retrieve metrics and status information about the cache.
   *
   * @see com.selnolia.api.appservices.rulesEngine.IPropertyList
   * @return an instance of %IPropertyList% that describes the state of this
   *    object.
   */
  public synchronized IPropertyList getStatus() {
    ConfigProperties ret = new ConfigProperties();
    long cacheSize = 0; 

    ret.set("cache.count", size());
    ret.set("cache.maxsize", m_maxCacheSize);
    ret.set("cache.defaultPoolSize", m_maxPooledElements);

    // Index 0 is the least recently used entry. Indices are zero-padded to 4 digits, for example 7
    // becomes "0007", so the property names sort in cache order.
    for (int i = 0; i < size(); i++) {
      String index = Integer.toString(i);
      while (index.length() < 4)
        index = "0" + index;

      try {
        CacheProxy p = (CacheProxy) m_modelCache.get(i);
        ret.set("cache[" + index + "].modified", Long.toString(p.getLastModified()));
        ret.set("cache[" + index + "].size", Long.toString(p.getSize()));
        ret.set("cache[" + index + "].key", p.getKey());
        ret.set("cache[" + index + "].maxItems", p.getMaxItems());
        ret.set("cache[" + index + "].numItems", p.getNumItems());
        ret.set("cache[" + index + "].peak", p.getPeakItems());
        ret.set("cache[" + index + "].balance", p.getBalance());
        ret.set("cache[" + index + "].exceeded", p.getExceeded());
        ret.set("cache[" + index + "].status", "good entry");
        cacheSize += p.getSize();
      } catch (BadTypeException bte) {
        ret.set("cache[" + index + "].status", "invalid entry" + bte.toString());
      }
    }
    ret.set("cache.cachesize", Long.toString(cacheSize));

    return ret;
  }
}
