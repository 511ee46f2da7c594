package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * The row of an item in one locale.
 */
public class ItemsAllBean extends DataBean {
    public Long getItemKey() {
        return getLong("ItemKey");
    }
}
