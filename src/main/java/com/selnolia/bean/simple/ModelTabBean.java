package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A tab of a model, on its root item (ModelId).
 */
public class ModelTabBean extends DataBean {
    public String getTabName() {
        return getString("TabName");
    }

    public String getTabGuidingText() {
        return getString("TabGuidingText");
    }

    /**
     * Getters only: tabs are read, never written, through this class.
     */
    public Long getModelTabKey() {
        return getLong("ModelTabKey");
    }
}
