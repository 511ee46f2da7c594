package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A group of a partner's users.
 */
public class PartnerGroupBean extends DataBean {
    /**
     * PartnerKey names the partner the group belongs to.
     */
    public Long getPartnerKey() {
        return getLong("PartnerKey");
    }
}
