package com.selnolia.bean.simple;

/**
 * Read access to a function granted to a user.
 */
public interface IRdUserXFunction {
    Long getUserKey();

    /**
     * The function is a plain String, so it is matched by text.
     */
    String getFunction();
}
