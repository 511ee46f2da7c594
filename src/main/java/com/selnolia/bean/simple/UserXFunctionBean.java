/*
 * Reads pairs of user key and function name, one granted function per row, through
 * IRdUserXFunction.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A function granted to a user.
 */
public class UserXFunctionBean extends DataBean implements IRdUserXFunction {
    public Long getUserKey() {
        return getLong("UserKey");
    }

    public String getFunction() {
        return getString("Function");
    }
}
