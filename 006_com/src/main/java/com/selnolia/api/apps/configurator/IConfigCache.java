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
	 * A single object may be cleared, or the
	 * entire cache may be cleared, depending
	 * on the flag
	 * 
	 */
	void clear(boolean all);


	
	/**
	 * clear the entry for the given key
	 * 
	 * @param mKey
	 */
	void clear(String mKey)
		throws CacheConsistencyException;
}
