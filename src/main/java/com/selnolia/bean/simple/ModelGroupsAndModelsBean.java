/*
 * Reads any row of ModelGroupsAndModels whatever its ModelType, as it passes no table or filter to
 * DataBean, unlike ModelGroupsBean; only the model key can be set.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A model group, model or subassembly, whatever its type.
 */
public class ModelGroupsAndModelsBean extends DataBean {
    public Long getModelKey() {
        return getLong("ModelKey");
    }

    public void setModelKey(Long value) {
        set("ModelKey", value);
    }

    public Long getParentKey() {
        return getLong("ParentKey");
    }

    public String getName() {
        return getString("Name");
    }

    public Long getModelType() {
        return getLong("ModelType");
    }
}
