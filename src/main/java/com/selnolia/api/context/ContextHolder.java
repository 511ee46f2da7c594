package com.selnolia.api.context;

/**
 * Holds the context of the current thread; a thread it starts has the same context.
 */
public class ContextHolder {
    private static final ThreadLocal<IApplicationContext> s_context = new InheritableThreadLocal<IApplicationContext>();

    /** The context set for this thread, or null. */
    public static IApplicationContext get() {
        return s_context.get();
    }

    public static void set(IApplicationContext context) {
        s_context.set(context);
    }
}
