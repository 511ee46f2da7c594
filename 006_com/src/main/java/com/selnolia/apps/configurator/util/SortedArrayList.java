/*
 * Keeps elements in ascending order, as ranked by the overridable elementCompare. Every add,
 * addAll and the collection constructor goes through insert, which binary-searches for the slot.
 * Key lookups (findIndexOf, findLastIndexOf, find) binary-search with keyCompare, so a subclass
 * must rank keys the same way elementCompare ranks elements. Positional writes throw
 * UnsupportedOperationException. Reads, removals and iterators pass straight to the backing list.
 */
package com.selnolia.apps.configurator.util;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SortedArrayList implements List, Cloneable, Serializable {
    private static final YFCLogCategory log = YFCLogCategory.instance(SortedArrayList.class);
    /**
     * Read only by insert; when false, an element ranking equal to a stored one is refused and
     * insert returns false.
     */
    protected boolean m_allowDuplicates = true;
    /**
     * Backing list kept in sorted order; every constructor creates an ArrayList, which the cast in
     * _getContainer relies on.
     */
    protected List m_container = null;

    public SortedArrayList() {
        m_container = new ArrayList();
    }

    public SortedArrayList(int initialSize) {
        m_container = new ArrayList(initialSize);
    }

    public SortedArrayList(Collection c) {
        m_container = new ArrayList();
        addAll(c);
    }

    public ArrayList _getContainer() {
        return (ArrayList) m_container;
    }

    /**
     * Default ranking for lookups needs both arguments to be Comparable, else the cast throws
     * ClassCastException; subclasses override it to compare a key of another type.
     */
    public int keyCompare(Object key, Object arrayElement) {
        Comparable cKey = (Comparable) key;
        Comparable cElem = (Comparable) arrayElement;
        return cKey.compareTo(cElem);
    }

    public int elementCompare(Object left, Object right) {
        Comparable cLeft = (Comparable) left;
        Comparable cRight = (Comparable) right;
        return cLeft.compareTo(cRight);
    }

    /**
     * Returns false only when duplicates are disallowed and an equal-ranked element exists;
     * otherwise stores the element and returns true.
     */
    public boolean insert(Object s) {
        Object anObj;
        int start = 0;
        int sz = m_container.size();
        int end = sz - 1;
        int mid = 0;
        boolean result = true;

        if (sz == 0) {
            m_container.add(0, s);
            return true;
        }

        int c;
        while (true) {
            int temp = end - start;
            mid = start + (temp / 2);
            anObj = m_container.get(mid);
            c = elementCompare(s, anObj);

            // The window is down to one slot, or has crossed because end fell to mid - 1, so
            // insert beside that slot. Example: [1,3] inserting 2 gives c>0 at mid 0, so start
            // becomes 1; at mid 1 the 3 gives c<0 and 2 goes in at index 1.
            if (start >= end) // terminating condition
            {
                if (c < 0)
                    m_container.add(mid, s);
                else if (c <= 0 && !m_allowDuplicates)
                    result = false;
                else
                    m_container.add(mid + 1, s);
                return result;
            }

            if (c < 0)
                end = mid - 1;
            else if (c == 0) // match
                break;
            else
                start = mid + 1;
        }

        // found a matching element
        if (m_allowDuplicates == true) {
            // On a match, scan past the run of equal-ranked elements so a duplicate lands after
            // them. Example: [1,2,2,3] inserting 2 matches at index 1; the scan passes indices 1
            // and 2, meets 3 and adds at 3.
            Object tmpObj;
            while (mid < sz && (tmpObj = m_container.get(mid++)) != null) {
                if (elementCompare(s, tmpObj) != 0) {
                    m_container.add(mid - 1, s);
                    return true;
                }
            }

            // Reached when no differently ranked element follows the run; if the scan ran to the
            // end, mid equals the size and this appends.
            m_container.add(mid, s);
        } else
            result = false;

        return result;
    }

    // returns -1 if not found, else returns the index of the first matching
    // element
    public int findIndexOf(Object key) {
        Object anObj;
        int start = 0;
        int end = m_container.size() - 1;
        int result = -1;

        if (m_container.size() == 0)
            return -1;

        int c;
        // A negative keyCompare(key, element) means the key ranks before the element, so the upper
        // half is dropped.
        while (result == -1) {
            int temp = end - start;
            int mid = start + (temp / 2);
            anObj = m_container.get(mid);
            c = keyCompare(key, anObj);

            if (start >= end && c != 0)
                break;
            else if (c < 0)
                end = mid - 1;
            else if (c != 0)
                start = mid + 1;
            else {
                // The search can land anywhere inside a run of equal keys, so step back to its
                // first member; in [2,2,2,5] searching 2 lands on index 1 and returns 0.
                int spot = mid;
                Object firstObj = anObj;
                while (spot > 0 && (firstObj = m_container.get(spot - 1)) != null && keyCompare(key, firstObj) == 0)
                    --spot;
                result = spot;
                break;
            }
        }
        return result;
    }

    // returns -1 if not found, else returns the index of the last matching
    // element
    public int findLastIndexOf(Object key) {
        int idx = findIndexOf(key);
        if (idx >= 0) {
            Object o = null;
            // Step forward while the next element still matches the key, ending on the last one of
            // the run.
            while (idx + 1 < this.size() && (o = this.get(idx + 1)) != null && this.keyCompare(key, o) == 0) {
                // move to the next compare element
                ++idx;
            }

            return idx;
        }
        return -1;
    }

    // returns null if not found, else returns the element if it is found
    public Object find(Object key) {
        int index = findIndexOf(key);
        if (index >= 0)
            return (get(index));
        else
            return null;
    }

    public int size() {
        return m_container.size();
    }

    public Object get(int i) {
        return m_container.get(i);
    }

    public Object remove(int i) {
        return m_container.remove(i);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        int size = size();
        Object o = null;
        buf.append("{");
        for (int i = 0; i < size; ++i) {
            o = get(i);
            if ((i + 1) == size) {
                buf.append(o.toString());
            } else {
                buf.append(o.toString()).append(", ");
            }
        }

        buf.append("}");
        return buf.toString();
    } // toString

    /**
     * Methods that Iterate based on the sort order of the list.
     */

    public boolean isEmpty() {
        return m_container.isEmpty();
    }

    /**
     * A linear equals-based scan of the backing list, not the binary search; indexOf and
     * lastIndexOf work the same way.
     */
    public boolean contains(Object elem) {
        return m_container.contains(elem);
    }

    public Iterator iterator() {
        return m_container.iterator();
    }

    public Object[] toArray() {
        return m_container.toArray();
    }

    public Object[] toArray(Object[] o) {
        return m_container.toArray(o);
    }

    /**
     * Methods that effect the sort order of this list.
     */
    public boolean add(Object o) {
        return insert(o); // to get the element in proper sort order
    }

    public void add(int i, Object o) // IN: NOT SUPPORTED
    {
        throw new UnsupportedOperationException("add(int,Object) is an invalid operation for SortedArrayList objects");
    }

    public boolean containsAll(Collection c) {
        return m_container.containsAll(c);
    }

    /**
     * Returns true whenever c has any element, even if insert refused some as duplicates.
     */
    public boolean addAll(Collection c) {
        Iterator i = c.iterator();
        Object o = null;
        boolean ret = false;
        while (i.hasNext()) {
            o = i.next();
            insert(o);
            ret = true;
        }
        return ret;
    }

    public boolean addAll(int index, Collection c) // IN: NOT SUPPORTED
    {
        throw new UnsupportedOperationException("addAll(int,Collection) is an invalid operation for SortedArrayList objects");
    }

    public boolean removeAll(Collection c) {
        return m_container.removeAll(c);
    }

    public boolean retainAll(Collection c) {
        return m_container.retainAll(c);
    }

    public void clear() {
        m_container.clear();
    }

    public boolean equals(Object o) {
        return m_container.equals(o);
    }

    public Object set(int index, Object element) // IN: NOT SUPPORTED
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException("set is an invalid operation for SortedArrayList objects");
    }

    public int indexOf(Object o) {
        return m_container.indexOf(o);
    }

    public int lastIndexOf(Object o) {
        return m_container.lastIndexOf(o);
    }

    public ListIterator listIterator() {
        return m_container.listIterator();
    }

    public ListIterator listIterator(int index) {
        return m_container.listIterator(index);
    }

    /**
     * Builds a separate list of the same runtime class by reflection, which needs an accessible
     * no-argument constructor, then re-inserts the range; on failure it logs and returns null.
     */
    public List subList(int fromIndex, int toIndex) {
        SortedArrayList ret = null;
        try {
            ret = (SortedArrayList) this.getClass().newInstance();
            ret.addAll(m_container.subList(fromIndex, toIndex));
        } catch (Exception ie) {
            log.error("error in subList", ie);
        }
        return ret;
    }

    // Removes only the elements identical to o within the range of elements
    // whose key matches o.
    public boolean remove(Object o) {
        int i;
        boolean removed = false;
        // The argument serves as the lookup key, so keyCompare must accept an element as key; only
        // the very same object as o is removed from the matching run.
        int begin = findIndexOf(o);
        if (begin >= 0) {
            int end = findLastIndexOf(o);
            if (end >= begin) {
                Object elem;

                // Going downwards keeps the indices still to be visited from shifting after a
                // removal.
                for (i = end; i >= begin; --i) {
                    elem = m_container.get(i);
                    if (elem == o) // identity match only
                    {
                        m_container.remove(i);
                        removed = true;
                    }
                }
            }
        }
        return removed;
    }

    public List container() {
        return m_container;
    }
}
