package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * The value of a property on an item of a version.
 */
public class PropertyValueBean extends DataBean {
    public String getValue() {
        return getString("Value");
    }

    public String getIsFormula() {
        return getString("IsFormula");
    }

    public void setIsFormula(String value) {
        set("IsFormula", value);
    }

    public String getGeneratedFlag() {
        return getString("GeneratedFlag");
    }

    public void setGeneratedFlag(String value) {
        set("GeneratedFlag", value);
    }
}
