package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IPropertyList;

/**
 * The caches used by the configurator must have this
 * interface
 */

public interface IConfigCache
{
	/**
	 * get an element from the cache
	 * @param key The key to use
	 * 
	 * @return the cached model bean
	 */
	IModelBean get(String key) throws CacheConsistencyException;

	/**
	 * put an element in the cache
	 * 
	 * @param value The model bean
	 */
	void put(IModelBean value) throws BadCacheElementException;

	/**
	 * retrieve the status of the cache
	 */
	IPropertyList getStatus();

	/**
	 * clear the cache.
	 * Only the cached models may be cleared, or
	 * everything the cache keeps besides them
	 * as well, depending on the flag
	 * 
	 * @param cacheOnly true to clear only the cached models
	 */
	void clear(boolean cacheOnly);


	
	/**
	 * clear the entry for the given key
	 * 
	 * @param mKey
	 */
	void clear(String mKey)
		throws CacheConsistencyException;
}
