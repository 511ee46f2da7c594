package com.selnolia.api.caching;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The program's caches, by name: each keeps at most the number of entries that the cache types
 * settings give it ("name=size", 0 for no limit) and drops the least recently used one beyond
 * that. The application cache keeps everything; the MRU cache and any cache not named in the
 * settings keep 100 entries.
 */
public class CacheFactory {
    private static final String APPLICATION = "application";

    private static final String MRU = "mru";

    private static final Properties s_sizes = new Properties();

    /**
     * The caches made so far, in insertion order; getCache guards it with the class lock.
     */
    private static final Map<String, ISelnoliaCache> s_caches = new LinkedHashMap<String, ISelnoliaCache>();

    /** Nothing to set up: each cache is made when first asked for. */
    public static void init() {
    }

    /** The caches' settings: the EhCache configuration (not read: the caches are plain maps) and the cache types. */
    public static void init(InputStream ehCacheXml, InputStream cacheTypes) {
        // The argument order differs from the three-argument init, where the cache types come
        // first.
        init(cacheTypes, ehCacheXml, null);
    }

    /** The default cache types, the EhCache configuration (not read) and cache types that override the defaults. */
    public static synchronized void init(InputStream cacheTypes, InputStream ehCacheXml, InputStream moreCacheTypes) {
        try {
            // Later settings override earlier ones: moreCacheTypes loads after cacheTypes.
            for (InputStream in : new InputStream[] {cacheTypes, moreCacheTypes}) {
                if (in != null) {
                    s_sizes.load(in);
                    in.close();
                }
            }
            if (ehCacheXml != null) {
                // Only closed; its content is never read.
                ehCacheXml.close();
            }
        } catch (IOException e) {
            // Unchecked, so callers of init need not catch IOException.
            throw new UncheckedIOException(e);
        }
    }

    public static ISelnoliaCache getApplicationCache() {
        return getCache(APPLICATION);
    }

    public static ISelnoliaCache getMRUCache() {
        return getCache(MRU);
    }

    public static synchronized ISelnoliaCache getCache(String name) {
        ISelnoliaCache cache = s_caches.get(name);
        if (cache == null) {
            // Sizes are read when a cache is first made: e.g. "mru=50" gives 50, no entry gives
            // 100, and the application cache defaults to 0. A size that is not a number throws
            // NumberFormatException.
            cache = new MapCache(Integer.parseInt(s_sizes.getProperty(name, APPLICATION.equals(name) ? "0" : "100").trim()));
            // Settings loaded later do not resize caches already made.
            s_caches.put(name, cache);
        }
        return cache;
    }

    private static class MapCache implements ISelnoliaCache {
        private final Map<Object, Object> m_map;

        MapCache(final int size) {
            // Access order (true) makes eviction drop the least recently read or written entry.
            m_map = Collections.synchronizedMap(new LinkedHashMap<Object, Object>(16, 0.75f, true) {
                protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
                    // 0 or less means no limit; e.g. with size 100 the 101st entry drops the
                    // eldest.
                    return size > 0 && size() > size;
                }
            });
        }

        public Object getAttribute(String name) {
            return m_map.get(name);
        }

        public void setAttribute(String name, Object value) {
            m_map.put(name, value);
        }

        public void removeAttribute(String name) {
            m_map.remove(name);
        }

        public Object getObject(ISelnoliaCacheId id) {
            // Keyed by the id's lookup key, in the same map as the named attributes.
            return m_map.get(id.getLookupKey());
        }

        public void setObject(ISelnoliaCacheId id, Object value) {
            m_map.put(id.getLookupKey(), value);
        }
    }
}
