package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A child of a model group with one item of one version of it (a view).
 */
public class ModelSubGroupBean extends DataBean {
    /**
     * Rows come from a view, so this bean has only getters and nothing is written back.
     */
    public Long getModelKey() {
        return getLong("ModelKey");
    }

    public Long getParentKey() {
        return getLong("ParentKey");
    }

    public Long getModelType() {
        return getLong("ModelType");
    }

    public String getName() {
        return getString("Name");
    }

    public Long getVersionNo() {
        return getLong("VersionNo");
    }

    public Long getItemKey() {
        return getLong("ItemKey");
    }
}
