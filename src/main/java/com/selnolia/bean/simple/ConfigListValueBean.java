package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A value of a list, in the order the values were added.
 */
public class ConfigListValueBean extends DataBean {
    /**
     * ListKey ties the value to its ConfigListBean. There is no sequence field, so order depends
     * on how values were added.
     */
    public void setListKey(Long value) {
        set("ListKey", value);
    }

    public String getValue() {
        return getString("Value");
    }

    public void setValue(String value) {
        set("Value", value);
    }
}
