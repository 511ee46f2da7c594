/*
 * Maps models and subassemblies onto the ModelGroupsAndModels table with no row filter, so reads
 * see every row of the table. Besides the tree fields it carries a path to an XML file, and the
 * caller sets ModelType itself.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A model or subassembly, stored with the model groups.
 */
public class ModelsAndSubassembliesBean extends DataBean implements IAccModelsAndSubassemblies {
    /**
     * With a null filter column and value, BizobjMapping writes no WHERE clause of its own and
     * puts no ModelType into an insert; an unset ModelType is not written.
     */
    public ModelsAndSubassembliesBean() {
        super("ModelGroupsAndModels", null, null);
    }

    public Long getModelKey() {
        return getLong("ModelKey");
    }

    public void setModelKey(Long value) {
        set("ModelKey", value);
    }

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

    public String getDescription() {
        return getString("Description");
    }

    public void setDescription(String value) {
        set("Description", value);
    }

    public Long getModelType() {
        return getLong("ModelType");
    }

    public void setModelType(Long value) {
        set("ModelType", value);
    }

    public String getXMLFilePath() {
        return getString("XMLFilePath");
    }

    public void setXMLFilePath(String value) {
        set("XMLFilePath", value);
    }
}
