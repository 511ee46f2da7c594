/*
 * Maps a model group onto the shared ModelGroupsAndModels table, with ModelType fixed at 0 as its
 * row filter, and serves IAccModelGroups with its key, parent, name and description.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A model group: a ModelGroupsAndModels row of model type 0.
 */
public class ModelGroupsBean extends DataBean implements IAccModelGroups {
    /**
     * With a filter column, BizobjMapping adds ModelType = ? to reads and fills that column on
     * insert when the bean leaves it null, so new groups get 0.
     */
    public ModelGroupsBean() {
        super("ModelGroupsAndModels", "ModelType", Long.valueOf(0));
    }

    public Long getModelKey() {
        return getLong("ModelKey");
    }

    public Long getParentKey() {
        return getLong("ParentKey");
    }

    public void setParentKey(Long value) {
        set("ParentKey", value);
    }

    public Long getModelType() {
        return getLong("ModelType");
    }

    public String getName() {
        return getString("Name");
    }

    public void setName(String value) {
        set("Name", value);
    }

    public String getDescription() {
        return getString("Description");
    }

    public void setDescription(String value) {
        set("Description", value);
    }

    public void setModelKey(Long value) {
        set("ModelKey", value);
    }
}
