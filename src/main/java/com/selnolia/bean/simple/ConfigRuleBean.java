package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A rule defined on a model or model group.
 */
public class ConfigRuleBean extends DataBean {
    public Long getConfigRuleKey() {
        return getLong("ConfigRuleKey");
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
}
