package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * An item of a model version.
 */
public class ItemsBean extends DataBean {
    public Long getItemKey() {
        return getLong("ItemKey");
    }

    public String getSKU() {
        return getString("SKU");
    }
}
