package com.selnolia.api.context;

/**
 * Holds the context of the current thread.
 */
public class ContextHolder {
    /**
     * Each thread sees only what it set; a pooled thread keeps it until set again.
     */
    private static final ThreadLocal<IApplicationContext> s_context = new ThreadLocal<IApplicationContext>();

    /** The context set for this thread, or null. */
    public static IApplicationContext get() {
        return s_context.get();
    }

    public static void set(IApplicationContext context) {
        s_context.set(context);
    }
}
