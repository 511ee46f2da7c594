package com.selnolia.api.caching;

/**
 * The key of an object in a cache.
 */
public interface ISelnoliaCacheId {
    /**
     * The value an object is stored and found under in the cache.
     */
    public Object getLookupKey();
}
