package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A partner (company) that users belong to, with its price list attributes.
 */
public class PartnerBean extends DataBean {
    /**
     * This is a Boolean wrapper, so unbox it with care: a null would throw.
     */
    public Boolean getEnterprise() {
        return getBoolean("Enterprise");
    }

    public String getVerticalMarket() {
        return getString("VerticalMarket");
    }

    /**
     * CurrencyCode is a number, not a letter code.
     */
    public Long getCurrencyCode() {
        return getLong("CurrencyCode");
    }
}
