/*
 * Holds a list's key, the key of the model or model group that owns it, its name and its
 * description.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A named list of values, defined on a model or model group.
 */
public class ConfigListBean extends DataBean {
    public Long getListKey() {
        return getLong("ListKey");
    }

    public void setListKey(Long value) {
        set("ListKey", value);
    }

    /**
     * ParentKey is the key of the owning model or model group.
     */
    public Long getParentKey() {
        return getLong("ParentKey");
    }

    public void setParentKey(Long value) {
        set("ParentKey", value);
    }

    public String getName() {
        return getString("Name");
    }

    public void setName(String value) {
        set("Name", value);
    }

    /**
     * Description can only be written here; this bean has no getter for it.
     */
    public void setDescription(String value) {
        set("Description", value);
    }
}
