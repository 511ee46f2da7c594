package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * The row of a property definition in one locale.
 */
public class PropertyAllBean extends DataBean {
    public Long getPropertyKey() {
        return getLong("PropertyKey");
    }
}
