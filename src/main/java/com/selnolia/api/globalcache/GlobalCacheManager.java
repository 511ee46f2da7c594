package com.selnolia.api.globalcache;

/**
 * Hands out the program's global cache.
 */
public class GlobalCacheManager {
    /**
     * One cache for the whole program, made when the class loads.
     */
    private static final GlobalCache s_cache = new GlobalCache();

    public static GlobalCache getGlobalCache() {
        return s_cache;
    }
}
