package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * An item shown on a model tab.
 */
public class ModelTabItemBean extends DataBean {
    /**
     * Only the item key is readable here.
     */
    public Long getItemKey() {
        return getLong("ItemKey");
    }
}
