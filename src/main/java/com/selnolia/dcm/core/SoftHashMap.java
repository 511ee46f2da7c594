/*
 * Maps keys to values held through SoftReferences, each registered with one shared ReferenceQueue.
 * After the collector clears a value it enqueues the reference, and expunge drains that queue to
 * drop those entries before get, put, remove, size and entrySet do their work.
 */
package com.selnolia.dcm.core;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap whose values are held by soft references: the garbage collector may drop a value
 * under memory pressure, and its entry then disappears.
 */
public class SoftHashMap extends AbstractMap {
    private final Map m_map;

    private final transient ReferenceQueue m_queue = new ReferenceQueue();

    public SoftHashMap(int initialCapacity) {
        m_map = new HashMap(initialCapacity);
    }

    private static class SoftValue extends SoftReference {
        /**
         * The key is kept so that a reference taken from the queue can find its own entry.
         */
        final Object m_key;

        SoftValue(Object key, Object value, ReferenceQueue queue) {
            super(value, queue);
            m_key = key;
        }
    }

    /** Removes the entries whose values were collected. */
    private void expunge() {
        SoftValue ref;
        while ((ref = (SoftValue) m_queue.poll()) != null) {
            // The identity check matters when a key is put again after its old value was
            // collected: the map then holds a newer SoftValue, which must stay.
            if (m_map.get(ref.m_key) == ref) {
                m_map.remove(ref.m_key);
            }
        }
    }

    public Object get(Object key) {
        expunge();
        SoftValue ref = (SoftValue) m_map.get(key);
        return ref == null ? null : ref.get();
    }

    public Object put(Object key, Object value) {
        expunge();
        SoftValue old = (SoftValue) m_map.put(key, new SoftValue(key, value, m_queue));
        // Returns the old value, or null if there was none or it was already collected.
        return old == null ? null : old.get();
    }

    public Object remove(Object key) {
        expunge();
        SoftValue old = (SoftValue) m_map.remove(key);
        return old == null ? null : old.get();
    }

    public void clear() {
        // The queue is not drained here; references enqueued later fail the identity check in
        // expunge and are discarded.
        m_map.clear();
    }

    public int size() {
        expunge();
        // The count may still include entries whose values are cleared but not yet enqueued,
        // whereas entrySet skips them.
        return m_map.size();
    }

    public Set entrySet() {
        expunge();
        // A new set is built on each call, holding strong references to the surviving values;
        // changing it does not change the map.
        Set entries = new HashSet();
        for (Object o : m_map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            Object value = ((SoftValue) e.getValue()).get();
            if (value != null) {
                entries.add(new SimpleEntry(e.getKey(), value));
            }
        }
        return entries;
    }
}
