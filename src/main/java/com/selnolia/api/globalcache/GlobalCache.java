package com.selnolia.api.globalcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache shared by the whole program: objects by id, each kept for a given time.
 */
public class GlobalCache {
    private static class Entry {
        final Object m_value;

        final long m_expires;

        Entry(Object value, long expires) {
            m_value = value;
            m_expires = expires;
        }
    }

    /**
     * ConcurrentHashMap takes no null key, so a null id throws NullPointerException in cache, get
     * and remove.
     */
    private final Map<String, Entry> m_entries = new ConcurrentHashMap<String, Entry>();

    /**
     * Keeps the object under the id for lifeMillis milliseconds, or for good when lifeMillis is
     * negative.
     */
    public boolean cache(String id, Object value, long lifeMillis) {
        // Zero life expires as soon as the clock moves on; a later call with the same id replaces
        // the entry.
        m_entries.put(id, new Entry(value, lifeMillis < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + lifeMillis));
        return true;
    }

    /** The object kept under the id, or null when there is none or its time is over. */
    public Object get(String id) {
        Entry entry = m_entries.get(id);
        if (entry == null) {
            return null;
        }
        // Expiry is checked only on get; expired entries stay in the map until read or removed.
        if (entry.m_expires < System.currentTimeMillis()) {
            // Removes only this entry, so a value cached again meanwhile under the same id
            // survives.
            m_entries.remove(id, entry);
            return null;
        }
        return entry.m_value;
    }

    public Object remove(String id) {
        Entry entry = m_entries.remove(id);
        return entry == null ? null : entry.m_value;
    }
}
