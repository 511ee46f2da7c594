package com.selnolia.monitormemory;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Measures the heap memory the current thread allocates between mark and unmark, and adds it to
 * the thread's total since resetThreadTotalAlloc.
 */
public class MemoryUsageBean {
    /**
     * A one-element array, so the total is added to in place without calling set.
     */
    private static final ThreadLocal<long[]> s_threadTotal = ThreadLocal.withInitial(() -> new long[1]);

    private long m_mark = 0;

    public static void resetThreadTotalAlloc() {
        s_threadTotal.get()[0] = 0;
    }

    public void mark() {
        m_mark = allocatedBytes();
    }

    /** The bytes the current thread allocated since mark. */
    public long unmark() {
        // Clamped at 0 because counts are per thread, and a mark taken on another thread can be
        // higher.
        long alloc = Math.max(0, allocatedBytes() - m_mark);
        s_threadTotal.get()[0] += alloc;
        return alloc;
    }

    private static long allocatedBytes() {
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        if (bean instanceof com.sun.management.ThreadMXBean) {
            return ((com.sun.management.ThreadMXBean) bean).getThreadAllocatedBytes(Thread.currentThread().getId());
        }
        // Without that interface every count is 0, and so is every unmark.
        return 0;
    }
}
