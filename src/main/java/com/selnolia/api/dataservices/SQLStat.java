package com.selnolia.api.dataservices;

/**
 * Counts the SQL statements the current thread ran since the last reset, and their time, for the
 * request log.
 */
public class SQLStat {
    /**
     * Slot 0 counts statements and slot 1 sums milliseconds. Per thread, so each request needs a
     * reset.
     */
    private static final ThreadLocal<long[]> s_stat = ThreadLocal.withInitial(() -> new long[2]);

    public static void reset() {
        long[] stat = s_stat.get();
        stat[0] = 0;
        stat[1] = 0;
    }

    /** Records one statement that took the given milliseconds. */
    public static void record(long millis) {
        long[] stat = s_stat.get();
        stat[0]++;
        stat[1] += millis;
    }

    /** The count, then the time: the request log writes it after "sql=". */
    public static String toLogString() {
        long[] stat = s_stat.get();
        // Example: 3 statements in 12 ms give "3 sqltime=12".
        return stat[0] + " sqltime=" + stat[1];
    }
}
