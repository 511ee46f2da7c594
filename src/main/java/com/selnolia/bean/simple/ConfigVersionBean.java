/*
 * Links a version key to its model key and version number, each stored under its own name.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A version of a model.
 */
public class ConfigVersionBean extends DataBean {
    public Long getVersionKey() {
        return getLong("VersionKey");
    }

    public void setVersionKey(Long value) {
        set("VersionKey", value);
    }

    public Long getModelKey() {
        return getLong("ModelKey");
    }

    public void setModelKey(Long value) {
        set("ModelKey", value);
    }

    /**
     * VersionNo is only written here; this bean has no getter for it.
     */
    public void setVersionNo(Long value) {
        set("VersionNo", value);
    }
}
