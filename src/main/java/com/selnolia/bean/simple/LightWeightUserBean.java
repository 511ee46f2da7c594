/*
 * Gives read-only access, through IRdLightWeightUser, to a user's key, login, first and last names
 * and partner name as DataBean holds them; the class declares getters alone.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A user as the user list shows it.
 */
public class LightWeightUserBean extends DataBean implements IRdLightWeightUser {
    public Long getUserKey() {
        return getLong("UserKey");
    }

    public String getUserLogin() {
        return getString("UserLogin");
    }

    public String getFirstName() {
        return getString("FirstName");
    }

    public String getLastName() {
        return getString("LastName");
    }

    public String getPartnerName() {
        return getString("PartnerName");
    }
}
