/*
 * Keeps per-thread page counters in a ThreadLocal. Each thread gets its own Entry the first time
 * it uses one of the static methods. Each static method reaches that Entry, so counts from one
 * thread never mix with another's, and they stay on that thread until reset is called.
 */
package com.selnolia.dcm.core;

/**
 *	Maintain basic statistics for the page.
 */
public class ResponseSizeStat {

    private static ThreadLocal stats = new ThreadLocal() {
	protected Object initialValue() {
	    return new Entry();
	}
    };
    
    public final static int RESPONSE_SIZE = 0;
    
    public final static int MIN_TYPE = RESPONSE_SIZE;
    /**
     * MIN_TYPE and MAX_TYPE are both RESPONSE_SIZE, so index 0 is the only slot.
     */
    public final static int MAX_TYPE = RESPONSE_SIZE;
    public static class Entry {
	protected int[] stats = new int[] {0};
	public Entry() {
	}
    
	public void reset() {
	    for(int i=MIN_TYPE; i<=MAX_TYPE; i++) {
		stats[i] = 0;
	    }
	}

	/**
	 * Returns -1 for a type outside the slot range instead of throwing. set and inc skip such a
	 * type without any error.
	 */
	public int get(int type) {
	    int result = -1;
	    if(type >= MIN_TYPE && type <= MAX_TYPE) {
		result = stats[type];
	    }
	    return result;
	}
	
	public void set(int type, int value) {
	    if(type >= MIN_TYPE && type <= MAX_TYPE) {
		stats[type] = value;
	    }
	}

	public void inc(int type) {
	    if(type >= MIN_TYPE && type <= MAX_TYPE) {
		stats[type]++;
	    }
	}

	/**
	 * Joins the slots with "/"; with the single slot holding 2, it gives "2".
	 */
	public String toString() {
	    StringBuffer buffer = new StringBuffer();
	    for(int i=MIN_TYPE; i<=MAX_TYPE; i++) {
		if (i>MIN_TYPE) {
		    buffer.append("/");
		}
		buffer.append(stats[i]);
	    }
	    return buffer.toString();
	}

    }

    public static void inc(int type) {
	Entry entry = (Entry) stats.get();
	entry.inc(type);
    }

    public static void reset() {
	Entry entry = (Entry) stats.get();
	entry.reset();
    }

    public static int get(int type) {
	Entry entry = (Entry) stats.get();
	return entry.get(type);
    }

    public static void set(int type, int value) {
	Entry entry = (Entry) stats.get();
	entry.set(type,value);
    }

    public static String toLogString() {
	Entry entry = (Entry) stats.get();
	return entry.toString();
    }

}
