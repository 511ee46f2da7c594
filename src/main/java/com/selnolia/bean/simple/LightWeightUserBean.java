package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A user as the user list shows it.
 */
public class LightWeightUserBean extends DataBean implements IRdLightWeightUser {
    public Long getUserKey() {
        return getLong("UserKey");
    }
}
