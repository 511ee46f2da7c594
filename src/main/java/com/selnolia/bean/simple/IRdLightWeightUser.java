package com.selnolia.bean.simple;

/**
 * Read access to a user of the user list.
 */
public interface IRdLightWeightUser {
    /**
     * Implemented by LightWeightUserBean, which reads each value by field name.
     */
    Long getUserKey();

    String getUserLogin();

    String getFirstName();

    String getLastName();

    String getPartnerName();
}
